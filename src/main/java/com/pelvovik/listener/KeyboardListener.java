/*
 * Callbacks for the soft keyboard being shown, hidden or changed.
 */
package com.pelvovik.listener;

/**
 * 软键盘
 */
public interface KeyboardListener {
    void onShow();

    void onHide();

    void onChange();
}
