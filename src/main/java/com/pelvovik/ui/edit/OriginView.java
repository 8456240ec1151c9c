package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 原声标记 on a media row (the row shows it when the media keeps its own sound).
 */
public class OriginView extends View {
    public OriginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
