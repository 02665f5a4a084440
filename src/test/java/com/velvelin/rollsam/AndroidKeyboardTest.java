/*
 * Robolectric tests for AndroidKeyboard, the game's text-input dialog: each test opens it with a
 * keyboard type, drives the focused hidden EditText, and checks the text and the done, canceled,
 * valid and visible flags. The action button ends input and keeps the text; back and close both
 * cancel, and only close leaves the result invalid.
 */
package com.velvelin.rollsam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briderel.DeepLinkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidKeyboardTest {
    @Before
    public void startApp() {
        // The keyboard is opened only after an activity is running for each test.
        Robolectric.buildActivity(DeepLinkActivity.class).setup();
    }

    /** Opens the keyboard as the game does and gives back the hidden field that holds the input. */
    private EditText open(int keyboardType) {
        AndroidKeyboard.open(keyboardType);
        // The hidden field is the dialog's focused view, so it is reached through the latest
        // dialog.
        return (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
    }

    private static int inputClass(EditText field) {
        EditorInfo info = new EditorInfo();
        field.onCreateInputConnection(info);
        // Only the class bits of inputType are compared: type 0 gives text, type 4 gives number.
        return info.inputType & InputType.TYPE_MASK_CLASS;
    }

    @Test
    public void typedTextIsReturnedWhenTheActionButtonEndsInput() {
        EditText field = open(0);
        assertTrue(AndroidKeyboard.isValid());
        assertTrue(AndroidKeyboard.isVisible());
        assertFalse(AndroidKeyboard.isDone());
        assertEquals(InputType.TYPE_CLASS_TEXT, inputClass(field));

        field.append("ab");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("ab", AndroidKeyboard.getText());
        assertTrue(AndroidKeyboard.isDone());
        assertFalse(AndroidKeyboard.isCanceled());
        assertFalse(AndroidKeyboard.isVisible());
    }

    @Test
    public void composingTextIsAppendedUntilCommitted() {
        EditText field = open(0);
        field.append("ab");
        // Composing text "c" counts in getText before it is committed; appending the same c
        // afterwards still gives "abc", so it is not counted twice.
        field.onCreateInputConnection(new EditorInfo()).setComposingText("c", 1);
        assertEquals("abc", AndroidKeyboard.getText());

        field.append("c");
        assertEquals("abc", AndroidKeyboard.getText());
        AndroidKeyboard.close();
    }

    @Test
    public void backCancelsInput() {
        EditText field = open(4);
        assertEquals(InputType.TYPE_CLASS_NUMBER, inputClass(field));

        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(AndroidKeyboard.isDone());
        assertTrue(AndroidKeyboard.isCanceled());
        assertTrue(AndroidKeyboard.isValid());
        assertFalse(AndroidKeyboard.isVisible());
    }

    @Test
    public void closeCancelsInputAndSecondOpenIsIgnored() {
        open(0);
        Dialog first = ShadowDialog.getLatestDialog();
        // A second open while the dialog is showing creates no new dialog.
        AndroidKeyboard.open(4);
        assertSame(first, ShadowDialog.getLatestDialog());

        AndroidKeyboard.close();

        assertTrue(AndroidKeyboard.isCanceled());
        assertFalse(AndroidKeyboard.isValid());
        assertFalse(first.isShowing());
    }
}
