/*
 * Receives whether an auto focus attempt succeeded.
 */
package com.alvaza.recorder.api;

public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
