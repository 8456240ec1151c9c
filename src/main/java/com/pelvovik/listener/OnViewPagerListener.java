package com.pelvovik.listener;

/**
 * 整页滑动: a page left the screen, or a page settled on screen.
 */
public interface OnViewPagerListener {
    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
