/*
 * Base record for the model's items: an id that stays NO_ID until one is assigned, plus an integer
 * item type.
 */
package net.wellenia.ui.app;

/**
 * Base of the items the launcher model keeps (AOSP Launcher2 style).
 */
public class ItemInfo {

    public static final long NO_ID = -1;

    /** The item's id in the model, or NO_ID. */
    public long id = NO_ID;

    /** 0: an application's launcher activity, 1: a shortcut. */
    public int itemType;
}
