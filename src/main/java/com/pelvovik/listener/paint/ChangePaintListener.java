/*
 * Delivers a changed AnimPaint to whoever draws the animation.
 */
package com.pelvovik.listener.paint;

import com.pelvovik.model.AnimPaint;

/**
 * 动画画笔
 */
public interface ChangePaintListener {
    void onPaint(AnimPaint paint);
}
