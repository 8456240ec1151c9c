// Stand-in for the engine's GL frame handed to on-screen-display listeners: the texture, size,
// rotation and texture transform of a camera frame. Without GL on the JVM asBitmap fills the
// bitmap with nothing (transparent) and drawFrameWithMask only records the mask it was given.
package com.alvaza.models;

import android.graphics.Bitmap;

public class ExtraDrawFrame {
    public int textureId;
    public int width;
    public int height;
    public int degress;
    public int flags;
    public float[] transforms;
    public Object internalObj;
    private ExtraDrawMaskFrame lastMask;

    public void asBitmap(Bitmap bitmap) {
        bitmap.eraseColor(0);
    }

    /** Composites the frame over a mask (person segmentation) with the config's edge settings. */
    public void drawFrameWithMask(ExtraDrawMaskFrame mask, ExtraDrawMaskFilterConfig config) {
        lastMask = mask;
    }

    public ExtraDrawMaskFrame getLastMask() {
        return lastMask;
    }
}
