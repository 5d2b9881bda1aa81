/*
 * Play info that groups child infos and exposes the list along with its first and next entries.
 */
package com.zalveno.playerbase;

import java.util.List;

/**
 * 播放信息列表
 */
public interface IPlayInfoArray extends IPlayInfo {

    // 当前叶子播放信息
    IPlayInfo getFirstInfo();

    // 当前子项
    IPlayInfo getNextInfo();

    List<IPlayInfo> getInfoList();
}
