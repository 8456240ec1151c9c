// Stand-in for the engine's external (camera) GL texture; see BasicTexture.
package com.alvaza.gles;

public class ExtTexture extends BasicTexture {
    private final int target;

    public ExtTexture(GLES20Canvas canvas, int target) {
        this.target = target;
    }
}
