/*
 * Shared string keys, numeric codes and weekday labels used across the app; BylReport reads TWO as
 * its report mode and AppUtils.getWeek indexes weeks.
 */
package com.zalveno.utils;

public class Constants {

    /**
     * Throws to block instantiation, including through reflection.
     */
    private Constants() {
        throw new IllegalStateException("Constants class");
    }

    public static final String VERSION = "version";

    /**
     * Value 2 selects the ReportService and hourly alarm branch in BylReport.
     */
    public static final int TWO = 2;

    /**
     * Changing any of these string values changes the key that every user of the constant reads or
     * writes.
     */
    public static final String TYPE = "type";
    public static final String STYLE = "style";

    public static final String STYLE_ROUNDED_CORNER = "rounded-corner";
    public static final String STYLE_BALD = "bald";

    public static final String STYLE_PLACE_HOLDER = "placeholder";

    public static final String ROWS = "rows";
    public static final String COLS = "cols";
    public static final String ROW_SPAN = "rowspan";
    public static final String COL_SPAN = "colspan";
    public static final String CELLS = "cells";

    public static final String CELL_ID = "id";
    public static final String OPTION = "option";
    public static final String GROUP_ID = "groupId";
    public static final String SERIES_ID = "seriesId";

    public static final String FIXED_ROW = "fixedrow";
    public static final String FIXED_COL = "fixedcol";
    public static final String FIXED_BOTH = "fixedboth";

    public static final String HGAP = "hgap";
    public static final String VGAP = "vgap";
    public static final String AUTO_PLAY = "autoplay";
    public static final String ROLLING = "rolling";

    /**
     * The type codes are distinct consecutive values from 1000 to 1006, so a new type needs a
     * value none of them uses.
     */
    public static final int TYPE_CAROUSEL = 1000;
    public static final int TYPE_BOTTOM = 1001;
    public static final int TYPE_METRO = 1002;
    public static final int TYPE_GRID = 1003;
    public static final int TYPE_SUBJECT = 1004;
    public static final int TYPE_TITLE = 1005;
    public static final int TYPE_ROW = 1006;

    public static final String TYPE_MORE = "more";

    public static final String INTENT_EXTRA_START_BY_RECOMMEND = "startByRecommend";
    public static final String KEY_TO_MAIN_ACTIVITY = "main";

    public static final String INTENT_EXTRA_MENU_TITLE = "com.zalveno.qdguanghan.activity.MENU.TITLE";
    public static final String INTENT_EXTRA_MENU_ID = "com.zalveno.qdguanghan.activity.MENU.ID";
    public static final String INTENT_EXTRA_MENU_PARENTID = "com.zalveno.qdguanghan.activity.MENU.PARENTID";
    public static final String INTENT_EXTRA_MENU_BACKGROUND = "com.zalveno.qdguanghan.activity.MENU.BACKGROUND";

    public static final int BFGW_RESULT_OK = 1003;

    public static final int ERROR_CODE_1601 = 1601;
    public static final int ERROR_CODE_1602 = 1602;

    public static final int ANIM_HEAP_SIZE_LIMIT = 256;
    public static final int IMAGE_FADE_DURATION = 200;
    public static final long MOVE_ANIM_DURATION = 200;
    public static final int MAX_HEAP_LIMIT = 512;

    public static final int MAX_HEAP_LIMIT_256 = 256;

    public static final String SP_LIVE_HISTORY = "sp_live_history";

    public static final int ACTIVITY_FROM_HISTORY_OR_FAVORITE = 100;

    /**
     * Seven names in Sunday-first order, matching Calendar.DAY_OF_WEEK minus 1 as used by
     * AppUtils.getWeek; reordering them shifts every weekday.
     */
    public static final String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static final String IMGURL = "imgurl";
}
