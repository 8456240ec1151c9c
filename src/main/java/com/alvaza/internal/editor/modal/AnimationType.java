/*
 * Three animation kinds: static, zoom in and zoom out.
 */
package com.alvaza.internal.editor.modal;

public enum AnimationType {
    STATIC, ZOOM_IN, ZOOM_OUT
}
