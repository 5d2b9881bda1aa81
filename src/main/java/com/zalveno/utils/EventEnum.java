/*
 * Names the notifications passed between screens: edges reached, top bar changes, scroll state,
 * paging, tab selection, loading and player size.
 */
package com.zalveno.utils;

/**
 * Events posted on the EventBus between pages, scrollers and the home screen. Posted and
 * subscribed as EventEnum; parse reads one back from its name.
 */
public enum EventEnum {
    EVENT_AWAY_EDGE,
    EVENT_LEFT_EDGE,
    EVENT_RIGHT_EDGE,
    EVENT_TOP_EDGE,
    EVENT_BOTTOM_EDGE,
    EVENT_HIDE_TOP,
    EVENT_SHOW_TOP,
    EVENT_BACK_TOP,
    EVENT_SCROLL_START,
    EVENT_SCROLL_IDLE,
    EVENT_PAGE_LEFT,
    EVENT_PAGE_RIGHT,
    EVENT_SELECT_TAB,
    EVENT_LOAD_START,
    EVENT_LOAD_END,
    EVENT_PLAYER_FULL_SCREEN,
    EVENT_PLAYER_SMALL_SCREEN;

    /** The event named by name, or null when it names none. */
    public static EventEnum parse(String name) {
        // Matching uses name() exactly, so a name in a different case gives null. Null or unknown
        // names return null instead of throwing as valueOf would.
        if (name == null) {
            return null;
        }
        for (EventEnum e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
