package com.pelvovik.model;

/**
 * 动画画笔: the colour a caption's animation draws with.
 */
public class AnimPaint {
    private final int color;

    public AnimPaint(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
