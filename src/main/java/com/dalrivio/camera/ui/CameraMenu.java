package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 菜单项: an icon (drawableTop) with a label that can be hidden.
 */
public class CameraMenu extends AppCompatTextView {
    private final CharSequence mLabel;

    public CameraMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabel = getText();
    }

    public void hideText(boolean hide) {
        setText(hide ? "" : mLabel);
    }
}
