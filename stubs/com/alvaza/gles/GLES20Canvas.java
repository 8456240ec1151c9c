// Stand-in for the engine's GLES 2.0 canvas. Without GL on the JVM nothing is drawn: it keeps its
// size and the render target stack, and rotates texture matrices for real.
package com.alvaza.gles;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;

public class GLES20Canvas {
    private int width, height;
    private final Deque<RawTexture> targets = new ArrayDeque<>();

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void beginRenderTarget(RawTexture texture) {
        targets.push(texture);
    }

    public void endRenderTarget() {
        targets.poll();
    }

    public void clearBuffer(float[] argb) {
    }

    public void drawTexture(BasicTexture texture, float[] transform, int x, int y, int w, int h) {
    }

    public void deleteRecycledResources() {
    }

    /** Rotates a 4x4 texture matrix about the texture centre by degrees. */
    public static void rotateTextureMatrix(float[] matrix, int degrees) {
        if (matrix == null || degrees % 360 == 0) {
            return;
        }
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    }
}
