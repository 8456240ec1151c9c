package com.alvaza.models;

import java.nio.ByteBuffer;

/**
 * A mask (one byte per pixel) of a frame, width x height.
 */
public class ExtraDrawMaskFrame {
    public final ByteBuffer mask;
    public final int width;
    public final int height;

    public ExtraDrawMaskFrame(ByteBuffer mask, int width, int height) {
        this.mask = mask;
        this.width = width;
        this.height = height;
    }
}
