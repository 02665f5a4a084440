/*
 * Adds composing-text and editing-finished callbacks to TextWatcher for KBDialog.
 */
package com.velvelin.rollsam;

import android.text.TextWatcher;

public interface KBInputListener extends TextWatcher {
    public void onTextComposing(CharSequence composing);
    public void onTextCompleted(boolean wasActionButtonPressed);
}
