package com.alvaza.models.internal;

import android.graphics.Rect;

/**
 * The parsed parts of an AE (Lottie) file.
 */
public class AEData {
    /** The main composition: bounds in pixels, length in ms, frames per second. */
    public static class Composition {
        private final Rect bounds;
        private final float duration;
        private final float frameRate;

        public Composition(Rect bounds, float durationMs, float frameRate) {
            this.bounds = bounds;
            this.duration = durationMs;
            this.frameRate = frameRate;
        }

        public Rect getBounds() {
            return bounds;
        }

        public float getDuration() {
            return duration;
        }

        public float getFrameRate() {
            return frameRate;
        }

        @Override
        public String toString() {
            return "Composition{" + bounds + ", " + duration + "ms, " + frameRate + "fps}";
        }
    }
}
