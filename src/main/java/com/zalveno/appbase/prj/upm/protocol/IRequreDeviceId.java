package com.zalveno.appbase.prj.upm.protocol;

import com.zalveno.appbase.IProtocol;

/**
 * Marks a request that takes a device id injected before it is sent.
 */
public interface IRequreDeviceId {
    IProtocol withDeviceId(String deviceId);
}
