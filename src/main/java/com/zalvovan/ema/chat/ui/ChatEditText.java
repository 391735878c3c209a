/*
 * Material edit text that catches the back key before the input method sees it. When a callback is
 * set, a back key-down is passed to it as BACKPRESSED_CLICK and consumed. Otherwise the event goes
 * on to the parent's normal pre-IME handling.
 */
package com.zalvovan.ema.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Edit text that reports a back key press to its callback before the IME handles it.
 */
public class ChatEditText extends MaterialEditText {
    public static final String BACKPRESSED_CLICK = "backpressedClick";
    private OnChatEditTextBackPressedCallback callback;

    public void setCallback(OnChatEditTextBackPressedCallback callback) {
        this.callback = callback;
    }

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key-down is intercepted; the matching key-up still goes to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (callback != null) {
                    callback.onReceive(BACKPRESSED_CLICK);
                    // Returning true consumes the back press, so the input method does not also
                    // act on it.
                    return true;
                }
            }
        }
        // Reached when no callback is set or for any other key, leaving default behaviour
        // unchanged.
        return super.onKeyPreIme(keyCode, event);
    }
}
