package com.pelvovik.fragment.track;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 跟踪算法: follows a box (pixels of the preview) from frame to frame. The first frame gives the
 * box's picture (grey); in each later frame the box moves to the place, within a few pixels of
 * its last one, whose picture differs least from it.
 */
public class TrackingProcessing {
    private static final int RANGE = 6;
    private int mWidth, mHeight;
    private RectF mBox;
    private int[] mTemplate;
    private int mTw, mTh;

    /** The camera's and the preview's size; the box is in the preview's pixels. */
    public void init(int cameraWidth, int cameraHeight, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** Tracking starts again from the box. */
    public void reSetParam(RectF box) {
        mBox = new RectF(box);
        mTemplate = null;
    }

    /** The box in the frame (a picture of any size showing the preview). */
    public RectF track(Bitmap frame) {
        float sx = frame.getWidth() / (float) mWidth, sy = frame.getHeight() / (float) mHeight;
        int left = Math.round(mBox.left * sx), top = Math.round(mBox.top * sy);
        if (mTemplate == null) {
            mTw = Math.max(1, Math.round(mBox.width() * sx));
            mTh = Math.max(1, Math.round(mBox.height() * sy));
            mTemplate = grey(frame, left, top, mTw, mTh);
            return new RectF(mBox);
        }
        long best = Long.MAX_VALUE;
        int bx = left, by = top;
        for (int dy = -RANGE; dy <= RANGE; dy++) {
            for (int dx = -RANGE; dx <= RANGE; dx++) {
                int[] patch = grey(frame, left + dx, top + dy, mTw, mTh);
                long diff = Math.abs(dx) + Math.abs(dy);
                for (int i = 0; i < patch.length && diff < best; i++) {
                    diff += Math.abs(patch[i] - mTemplate[i]);
                }
                if (diff < best) {
                    best = diff;
                    bx = left + dx;
                    by = top + dy;
                }
            }
        }
        mBox.offset((bx - left) / sx, (by - top) / sy);
        return new RectF(mBox);
    }

    /** The grey values of the part of the frame (its edge repeats outside it). */
    private static int[] grey(Bitmap frame, int left, int top, int w, int h) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = frame.getPixel(Math.max(0, Math.min(frame.getWidth() - 1, left + x)),
                        Math.max(0, Math.min(frame.getHeight() - 1, top + y)));
                out[y * w + x] = ((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) / 3;
            }
        }
        return out;
    }
}
