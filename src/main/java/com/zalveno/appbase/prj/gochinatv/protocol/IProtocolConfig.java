package com.zalveno.appbase.prj.gochinatv.protocol;

/**
 * Supplies the gochinatv server base; requests append their path (e.g. /menu/menuList).
 */
public interface IProtocolConfig {
    String getBaseUrl();
}
