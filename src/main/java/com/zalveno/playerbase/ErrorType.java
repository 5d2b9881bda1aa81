package com.zalveno.playerbase;

/**
 * 播放错误类型
 */
public enum ErrorType {
    // 未知错误
    UNKOWN_ERROR,

    // 网络错误
    NETWORK_ERROR,

    // 播放信息错误
    PLAYINFO_ERROR,
}
