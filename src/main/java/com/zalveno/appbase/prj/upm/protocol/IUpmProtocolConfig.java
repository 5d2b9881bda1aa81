package com.zalveno.appbase.prj.upm.protocol;

/**
 * Supplies the server URL, tvId and siteId shared by every request.
 */
public interface IUpmProtocolConfig {
    boolean isDebugMode();

    String getServerUrl();

    String getTvId();

    String getSiteId();
}
