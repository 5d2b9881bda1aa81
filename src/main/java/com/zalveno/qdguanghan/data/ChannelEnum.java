/*
 * Lists the distribution channels the app may be built for, each bound to a short lowercase code.
 * Because toString returns the code rather than the constant name, string concatenation and
 * logging give the code; for example, CHANNEL_ZNDS prints as znds.
 */
package com.zalveno.qdguanghan.data;

public enum ChannelEnum {
	CHANNEL_SHARP("sharp")
    , CHANNEL_ZNDS("znds")
	, CHANNEL_GYSD("gysd")
	, CHANNEL_GYGD("gygd")
	, CHANNEL_BYL("byl")
	, CHANNEL_HUAN_CH("huan_ch")
	, CHANNEL_SKYWORTH("skyworth")
	, CHANNEL_KUKAI("kukai")
	, CHANNEL_WASU("wasu")
    , CHANNEL_YYDH("yydh")
    , CHANNEL_YAHOO("yahoo")
    , CHANNEL_TOGIC("togic")
    , CHANNEL_GGXDS("ggxds")
    , CHANNEL_FEILIPU("feilipu")
    , CHANNEL_BFGW("bfgw")
    , CHANNEL_EJQ("ejq")
    , CHANNEL_XSJ("xsj")
    , CHANNEL_GAGS("gags")
    , CHANNEL_JYG("jyg")
    , CHANNEL_CVTE("cvte")
    , CHANNEL_NEWTV("newtv")
    , CHANNEL_GITV("gitv")
    , CHANNEL_HWSD("hwsd")
	, CHANNEL_OFFICIAL("official") // 官包

	;

	/**
	 * Set once by the constructor.
	 */
	private String code;

	private ChannelEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The code, as the server and the reports know the channel.
	 */
	@Override
	public String toString() {
		return code;
	}
}
