package com.pelvovik.fragment.subtitle;

/**
 * 字幕面板的页: the style page.
 */
public enum MenuType {
    STYLE
}
