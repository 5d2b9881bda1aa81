package com.zalveno.appbase.prj.upm.protocol;

/**
 * Supplies the server URL, tvId and siteId shared by every request. The server URL is the UPM
 * base; requests append /um, /p, /pay or /activity/...
 */
public interface IUpmProtocolConfig {
    boolean isDebugMode();

    String getServerUrl();

    String getTvId();

    String getSiteId();

    /** True to send and read plain JSON (header V=0) instead of RSA-encrypted bodies. */
    boolean isEncryptDisabled();
}
