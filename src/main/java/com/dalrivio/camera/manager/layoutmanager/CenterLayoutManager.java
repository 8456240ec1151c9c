/*
 * A LinearLayoutManager whose smoothScrollToPosition by default scrolls the target item to the
 * middle of the list, using a LinearSmoothScroller with its own fit and speed. With center false
 * in the four-argument constructor, scrolling stays the stock behaviour.
 */
package com.dalrivio.camera.manager.layoutmanager;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 居中: smoothScrollToPosition brings the item to the middle of the list instead of just into
 * view (when center is false it scrolls as a plain LinearLayoutManager).
 */
public class CenterLayoutManager extends LinearLayoutManager {
    private final boolean mCenter;

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, true);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout, boolean center) {
        super(context, orientation, reverseLayout);
        mCenter = center;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (!mCenter) {
            super.smoothScrollToPosition(recyclerView, state, position);
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns how far the view's center must move to land on the box's center,
                // ignoring snapPreference; e.g. box 0..1000 (center 500) and view 800..1000
                // (center 900) give -400.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 100 ms per inch of screen; at 400 dpi that is 0.25 ms per pixel.
                return 100f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
