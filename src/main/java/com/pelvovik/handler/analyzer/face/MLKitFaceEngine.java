package com.pelvovik.handler.analyzer.face;

import android.graphics.PointF;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.listener.OnEngineFaceListener;

/**
 * 人脸检测 of camera frames (NV21), off the main thread: the face is the box of skin-coloured
 * pixels; its outline is the box's corners and the eyes lie at a third and two thirds of its
 * width, two fifths down (fractions of the frame); the size is the box's share of the width.
 */
public class MLKitFaceEngine {
    private volatile boolean mCreated;

    public void create() {
        mCreated = true;
    }

    public void asyncProcess(byte[] nv21, int width, int height, int degrees, OnEngineFaceListener listener) {
        ThreadPoolUtils.executeEx(() -> {
            int[] box = skinBox(nv21, width, height);
            if (!mCreated || box == null) {
                listener.onFail("no face");
                return;
            }
            float l = box[0] / (float) width, t = box[1] / (float) height, r = box[2] / (float) width, b = box[3] / (float) height;
            float eyeY = t + (b - t) * 0.4f;
            listener.onSuccess(new PointF[]{new PointF(l, t), new PointF(r, t), new PointF(r, b), new PointF(l, b)},
                    new PointF[]{new PointF(l + (r - l) / 3, eyeY), new PointF(l + (r - l) * 2 / 3, eyeY)}, r - l);
        });
    }

    /** left, top, right, bottom of the skin-coloured pixels (Cr 133..173, Cb 77..127), or null. */
    private static int[] skinBox(byte[] nv21, int width, int height) {
        int[] box = {width, height, -1, -1};
        for (int y = 0; nv21 != null && y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                int cr = nv21[uv] & 0xff, cb = nv21[uv + 1] & 0xff;
                if (cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x + 1);
                    box[3] = Math.max(box[3], y + 1);
                }
            }
        }
        return box[2] < 0 ? null : box;
    }

    public void release() {
        mCreated = false;
    }
}
