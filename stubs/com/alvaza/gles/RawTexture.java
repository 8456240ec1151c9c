// Stand-in for the engine's render-target GL texture of a size; see BasicTexture.
package com.alvaza.gles;

public class RawTexture extends BasicTexture {
    private final int width, height;

    public RawTexture(int width, int height, boolean opaque) {
        this.width = width;
        this.height = height;
        setOpaque(opaque);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
