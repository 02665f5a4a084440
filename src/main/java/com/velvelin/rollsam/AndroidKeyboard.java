package com.velvelin.rollsam;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Singleton bridge that opens a hidden KBDialog and lets native code poll for the text and
 * completion state.
 */
public class AndroidKeyboard implements KBInputListener {
    final static String logTag = "AndroidKeyboard";
    
    private KBDialog inputDialog = null;
    private String lastKnownInputText = "";
    private String lastComposingText = "";
    private boolean wasActionButtonPressed = false;
    private int keyboardType = 0;
    
    // singleton
    private static final AndroidKeyboard instance = new AndroidKeyboard();
    private AndroidKeyboard() {};
    
    // exports to native
    public synchronized static void open(int keyboardType) { instance.doOpen(keyboardType); };
    public synchronized static void close() { instance.doClose(); };
    public synchronized static boolean isDone() { return instance.doIsDone(); };
    public synchronized static boolean isCanceled() { return instance.doIsCanceled(); };
    public synchronized static boolean isValid() { return instance.doIsValid(); }
    public synchronized static boolean isVisible() { return instance.doIsVisible(); }
    public synchronized static String getText() { return instance.doGetText(); };
    
    private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
    
    // open keyboard
    private void doOpen(int keyboardType) {
        if(doIsVisible()) { // already open
            Log.e(logTag, "open() Already visible. Ignore.");
            return;
        }
        // State is reset before the dialog is posted so a poll right after open() does not report
        // the previous session.
        this.wasActionButtonPressed = false;
        lastKnownInputText = "";
        lastComposingText = "";
        this.keyboardType = keyboardType;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Checked again on the UI thread because two open() calls can both pass the first
                // check before either dialog exists.
                if(doIsVisible()) { // already open
                    Log.e(logTag, "open() Already visible. Ignore.");
                    return;
                }
                // keyboardType is read from the field here, so a later open() that sets it before
                // this runs changes which keyboard is shown.
                inputDialog = new KBDialog(getActivity(), AndroidKeyboard.this, AndroidKeyboard.this.keyboardType);
                inputDialog.show();
            }
        });
    }
    
    // close keyboard
    private void doClose() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // already closed
                if(inputDialog == null) {
                    Log.e(logTag, "close() Already closed. Ignore.");
                    return;
                }

                inputDialog.dismiss();
                // Cleared after dismiss(), and dismiss() reports onTextCompleted(false) if nothing
                // completed yet, so a close() counts as a cancel.
                inputDialog = null;
            }
        });
    }

    // returns true if the keyboard has been opened.
    // returns false if the keyboard has not been opened or has been closed.
    private boolean doIsValid() {
        return(instance.inputDialog != null);
    }
    
    // returns true if the keyboard is visible.
    private boolean doIsVisible() {
        return (instance.inputDialog != null && instance.inputDialog.isShowing());
    }
    
    // returns true if finished editing normally or canceled.
    // returns false if still editing.
    public synchronized boolean doIsDone() {
        // A dismissed or never-opened keyboard also counts as done.
        return (!doIsVisible() || wasActionButtonPressed);
    }
    
    // returns true if canceled.
    public synchronized boolean doIsCanceled() {
        return doIsDone() && !wasActionButtonPressed;
    }
    
    public synchronized String doGetText() {
        // Text still being composed has not been committed into the field yet, so it is appended;
        // for example, "ab" plus composing "c" gives "abc".
        return lastKnownInputText + lastComposingText;
    }

    /*
     * KBInputListener implementation
     */
    public void afterTextChanged(Editable s) {
    }
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
        lastKnownInputText = s.toString();
        // 1. if the text was removed (s.length() == 0), lastComposingText is reset.
        // 2. while text is composing (Korean, for example), lastComposingText is assigned in onTextComposing().
        //    Once the changed part of lastKnownInputText starts with lastComposingText, the composing text has been
        //    committed into lastKnownInputText, so lastComposingText is reset to avoid counting it twice.
        if (lastKnownInputText.length() > 0) {
            // When start is beyond the text length, substring throws; start is taken as given by
            // the TextWatcher callback.
            String s_testfor_compose = lastKnownInputText.substring(start);
            if (s_testfor_compose.length() == lastComposingText.length() && s_testfor_compose.compareTo(lastComposingText) == 0) {
                // changed text is the same as lastComposingText, reset it
                lastComposingText = "";
            } else if (s_testfor_compose.length() > lastComposingText.length()) {
                // Checks whether the changed part begins with the composing text, meaning the text
                // has been committed and must not be counted twice.
                String s_testfor_compose_short = s_testfor_compose.substring(0, lastComposingText.length());
                if (s_testfor_compose_short.compareTo(lastComposingText) == 0) {
                    lastComposingText = "";
                }
            }
        } else {
            lastComposingText = "";
        }
    }
    public synchronized void onTextComposing(CharSequence composing) {
        lastComposingText = composing.toString();
    }
    public synchronized void onTextCompleted(boolean wasActionButtonPressed) {
        this.wasActionButtonPressed = wasActionButtonPressed;
    }
}
