/*
 * Clears the keyboard's selected view index and refreshes its selection whenever the phone number
 * changes.
 */
package com.zalveno.qdguanghan.ui;

class NumberKeyboardPhoneNumberChangeListener implements LoginAndOrderInfoLayout.OnPhoneNumberChangeListener {
    NumberKeyboard keyboard;

    @Override
    public void onPhoneNumberChange() {
        keyboard.setSelectedViewIndex(-1);
        keyboard.updateSelection();
    }
}
