package com.pelvovik.listener;

import android.graphics.RectF;

/**
 * 运动跟踪的宿主: the frame of the item being tracked (pixels of the preview), and whether the
 * main drag frame takes touches meanwhile.
 */
public interface ITrackerListener {
    void onMainDragEnable(boolean enable);

    RectF getEditDragViewRectF();
}
