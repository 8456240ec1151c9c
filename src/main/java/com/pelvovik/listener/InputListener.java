package com.pelvovik.listener;

/**
 * 输入法: the keyboard opened or closed.
 */
public interface InputListener {
    void onInput(boolean show);
}
