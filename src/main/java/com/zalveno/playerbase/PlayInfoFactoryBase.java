/*
 * Turns the Intent that opened a play page into play info; PlayActivityBase calls it for each
 * intent it plays.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.content.Intent;

/**
 * 播放信息工厂基类：由启动播放页的Intent创建播放信息
 */
public abstract class PlayInfoFactoryBase {

    public abstract IPlayInfo createInfoFromIntent(Context context, Intent intent);
}
