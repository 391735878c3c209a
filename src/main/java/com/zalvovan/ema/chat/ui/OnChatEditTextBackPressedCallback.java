/*
 * Receives a string tag when the chat edit text sees back pressed.
 */
package com.zalvovan.ema.chat.ui;

public interface OnChatEditTextBackPressedCallback {
    void onReceive(String menu);
}
