package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IProtocol;

/**
 * Marks a request that takes a login token injected before it is sent.
 */
public interface IRequreToken {
    IProtocol withToken(String token);
}
