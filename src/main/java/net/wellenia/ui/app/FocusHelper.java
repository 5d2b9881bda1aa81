/*
 * Holds only a TAG string taken from its class name.
 */
package net.wellenia.ui.app;

public class FocusHelper {

    private static final String TAG = FocusHelper.class.getName();

}
