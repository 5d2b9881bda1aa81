package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IProtocol;

/**
 * Marks a request that takes a user key injected before it is sent.
 */
public interface IRequreUserKey {
    IProtocol withUserKey(String userKey);
}
