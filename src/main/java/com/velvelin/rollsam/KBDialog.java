/*
 * Shows a hidden one-pixel text field in a title-less bottom dialog, so that the soft keyboard
 * stays open and its input reaches a KBInputListener. The listener is attached as a TextWatcher on
 * the field and gets composing text through the custom InputConnection. It is told once that
 * editing finished: true for the IME action, false for back or a plain dismissal. show gives the
 * field focus, and onStop detaches the watcher.
 */
package com.velvelin.rollsam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

public class KBDialog extends Dialog
{
    /**
     * Editor view that takes focus to receive IME input but is sized 1x1, fully transparent and
     * not drawn.
     */
    private final KBView v;
    private final KBInputListener listener;
    private boolean textCompleted = false;
    
    public KBDialog(Context context, KBInputListener listener, int keyboardType)
    {
        super(context);
        
        super.getWindow().setGravity(Gravity.BOTTOM);
        // requestFeature has to run before setContentView below, since the framework rejects it
        // once content has been added.
        super.getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        super.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        this.listener = listener;
        v = new KBView(context, keyboardType);
        v.addTextChangedListener(this.listener);
        super.setContentView(v);
        v.setFocusableInTouchMode(true);
        v.setHeight(1);
        v.setWidth(1);
        v.setWillNotDraw(true);
        v.setCursorVisible(false);
        v.setAlpha(0.0f);
        
        // Keeps the soft keyboard shown while this window has focus; clearing the dim flag leaves
        // the screen behind undimmed.
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        super.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    
    public void show() {
        super.show();        
        v.requestFocus();
    }
    
    /**
     * Trace: onTextCompleted(true) sets textCompleted, then this dismiss skips its own report and
     * the caller reports true; a plain dismiss reports false exactly once.
     */
    public void dismiss() {
        v.clearFocus();
        if(!textCompleted) { // always call onTextCompleted()
            textCompleted = true;
            listener.onTextCompleted(false);
        }
        super.dismiss();
    }
    
    protected void onStop() {
        super.onStop();
        // Detaching the watcher on stop keeps later changes to the field from reaching the
        // listener.
        v.removeTextChangedListener(listener);
    }
    
    public class EditableInputConnection extends BaseInputConnection
    {
        public EditableInputConnection(View targetView)
        {
            super(targetView, false); // The InputConnection is never used to interact with an Editable object.
        }
        
        public boolean commitText(CharSequence text, int newCursorPosition)
        {
            // An empty commit is reported to the listener as a change with start, before and count
            // all 0, which it can use to reset composing state.
            if (text.length() == 0) {
                listener.onTextChanged(text, 0, 0, 0);
            }
            return super.commitText(text, newCursorPosition);
        }
        
        public boolean setComposingText(CharSequence text, int newCursorPosition)
        {
            // Uncommitted IME text is forwarded before the base class applies it.
            KBDialog.this.onTextComposing(text);
            return super.setComposingText(text, newCursorPosition);
        }
        
        // handle backspace
        public boolean deleteSurroundingText(int beforeLength, int afterLength)
        {
            boolean success = true;
            
            // A one-character delete is sent as a DEL key down/up pair so the EditText handles it
            // like a hardware backspace; success needs both events accepted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && beforeLength == 1 && afterLength == 0) { // backspace
                success = super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                success = super.deleteSurroundingText(beforeLength, afterLength);
            }
            
            return success;
        }
    };
    
    private class KBView extends EditText implements TextView.OnEditorActionListener
    {
        public EditableInputConnection inputConnection;
        private int mKeyboardType = 0;

        public KBView(Context context, int keyboardType)
        {
            super(context);
            super.setOnEditorActionListener(this);
            mKeyboardType = keyboardType;
        }
        
        ////////////////////////////////////////
        //when the IME creates new input connection, this cb will be called to initialize the dialog
        public InputConnection onCreateInputConnection(EditorInfo outAttrs)
        {
            //INPUT TYPE
            //TYPE_NULL             0
            //TYPE_CLASS_PHONE      3
            //TYPE_CLASS_TEXT       1
            //TYPE_TEXT_FLAG_AUTO_COMPLETE      65536
            //TYPE_TEXT_VARIATION_NORMAL        0
            //TYPE_TEXT_FLAG_NO_SUGGESTIONS     524288
                        
            outAttrs.actionLabel = null;
            // Type 4 selects a numeric keyboard, every other value a text keyboard; both disable
            // suggestions and extract/fullscreen UI and show a Done action.
            if (mKeyboardType == 4) {
                outAttrs.inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_NUMBER;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
                
            } else {
                outAttrs.inputType = EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_CLASS_TEXT;
                outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
                
            }
            inputConnection = new EditableInputConnection(this);
            return inputConnection;
        }
        
        public boolean onCheckIsTextEditor()
        {
            return true;
        }
        
        /**
         * Back is consumed before the IME sees it, so it ends editing as a cancel rather than only
         * hiding the keyboard; other keys take the default path.
         */
        public boolean onKeyPreIme(int keyCode, KeyEvent event)
        {
            boolean bHandled = true;
            
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                KBDialog.this.onTextCompleted(false);
            }
            else
            {
                bHandled = super.onKeyPreIme(keyCode, event);
            }
            
            return bHandled;
        }
        
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            return super.onKeyDown(keyCode, event);
        }
        
        /**
         * Any editor action counts as the action button; with a key event only its ACTION_UP
         * completes, so one press is not reported twice, and returning true stops default
         * handling.
         */
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // soft keyboard actions may arrive without a key event
            if (event == null || event.getAction() == KeyEvent.ACTION_UP)
            {
                KBDialog.this.onTextCompleted(true);
            }
            return true;
        }
    }
    
    private void onTextComposing(CharSequence composing) {
        listener.onTextComposing(composing);
    }

    /**
     * textCompleted is set before dismiss so the dismiss report is skipped and the listener hears
     * only this value.
     */
    private void onTextCompleted(boolean wasActionButtonPressed) {
        textCompleted = true;
        dismiss();
        listener.onTextCompleted(wasActionButtonPressed);
    }
}
