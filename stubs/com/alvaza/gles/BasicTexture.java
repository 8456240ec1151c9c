// Stand-in for the engine's GL texture base (part of the gles stand-ins): a texture id and its
// flip and opacity flags; there is no GL on the JVM, so ids are only numbers.
package com.alvaza.gles;

public class BasicTexture {
    private static int ids;
    private final int id = ++ids;
    private boolean flippedHorizontally, flippedVertically, opaque = true, recycled;

    public int getId() {
        return id;
    }

    public void setFlipperHorizontally(boolean flip) {
        flippedHorizontally = flip;
    }

    public void setFlipperVertically(boolean flip) {
        flippedVertically = flip;
    }

    public void setFlippedVertically(boolean flip) {
        flippedVertically = flip;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}
