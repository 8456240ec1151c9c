package com.pelvovik.listener;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * 人像分割: the person's mask (a picture, or a byte a pixel: 255 person, 0 background), or why none.
 */
public interface OnEngineSegmentationListener {
    void onSuccess(Bitmap mask);

    void onSuccess(ByteBuffer mask, int width, int height);

    void onFail(String error);
}
