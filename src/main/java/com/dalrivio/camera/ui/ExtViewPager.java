/*
 * A ViewPager subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The template pages.
 */
public class ExtViewPager extends ViewPager {
    public ExtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
