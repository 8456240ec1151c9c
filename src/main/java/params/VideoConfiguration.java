/*
 * Mutable capture settings: the video size defaults to 720 by 1280 with the front camera, and the
 * preview size stays 0 by 0 until setPreviewSize is called.
 */
package params;

/**
 * Video size, camera facing and the camera preview size chosen for it.
 */
public class VideoConfiguration {
    private int width = 720;
    private int height = 1280;
    private int previewWidth;
    private int previewHeight;
    private boolean frontFacing = true;

    /**
     * Width and height are stored exactly as given, with no checks.
     */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }
}
