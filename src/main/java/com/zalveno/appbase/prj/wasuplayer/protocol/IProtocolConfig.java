package com.zalveno.appbase.prj.wasuplayer.protocol;

/**
 * Supplies the address AdLinks asks for the ad link set.
 */
public interface IProtocolConfig {
    String getAdLinksUrl();
}
