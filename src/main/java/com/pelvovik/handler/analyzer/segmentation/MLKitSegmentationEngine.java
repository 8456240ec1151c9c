package com.pelvovik.handler.analyzer.segmentation;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

/**
 * 人像分割 of camera frames (NV21), off the main thread: the background is the brightness the
 * frame's edge has; a pixel far from it (more than 24 levels) is the person (255 in the mask).
 */
public class MLKitSegmentationEngine {
    private volatile boolean mCreated;

    public void create() {
        mCreated = true;
    }

    public void asyncProcess(byte[] nv21, int width, int height, int degrees, OnEngineSegmentationListener listener, int mode) {
        ThreadPoolUtils.executeEx(() -> {
            if (!mCreated || nv21 == null || nv21.length < width * height) {
                listener.onFail("no frame");
                return;
            }
            long edge = 0;
            for (int x = 0; x < width; x++) {
                edge += (nv21[x] & 0xff) + (nv21[(height - 1) * width + x] & 0xff);
            }
            int background = (int) (edge / (2L * width));
            ByteBuffer mask = ByteBuffer.allocateDirect(width * height);
            for (int i = 0; i < width * height; i++) {
                mask.put((byte) (Math.abs((nv21[i] & 0xff) - background) > 24 ? 255 : 0));
            }
            mask.rewind();
            listener.onSuccess(mask, width, height);
        });
    }

    public void release() {
        mCreated = false;
    }
}
