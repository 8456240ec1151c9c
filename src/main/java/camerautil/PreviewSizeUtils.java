package camerautil;

import android.hardware.Camera;

import com.alvaza.recorder.RecorderManager;

import java.util.List;

/**
 * Chooses camera preview and picture sizes. Sizes are given landscape (width >= height), as the
 * camera reports them.
 */
public final class PreviewSizeUtils {
    private PreviewSizeUtils() {
    }

    /**
     * The smallest size whose short edge is at least 480, else the largest one.
     */
    public static RecorderManager.IntPair getLowPreviewSize(Camera camera, List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size s : sizes) {
            if (largest == null || s.width * s.height > largest.width * largest.height) largest = s;
            if (Math.min(s.width, s.height) >= 480
                    && (best == null || s.width * s.height < best.width * best.height)) best = s;
        }
        if (best == null) best = largest;
        return new RecorderManager.IntPair(best.width, best.height);
    }

    /**
     * Writes into videoSize the supported size closest in area to it, preferring its aspect.
     */
    public static void chooseClosestSize(Camera.Size videoSize, List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return;
        int w = Math.max(videoSize.width, videoSize.height);
        int h = Math.min(videoSize.width, videoSize.height);
        Camera.Size best = null;
        double bestScore = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double score = Math.abs(s.width * s.height - w * h) / (double) Math.max(1, w * h)
                    + Math.abs(s.width * 1.0 / s.height - w * 1.0 / Math.max(1, h));
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        videoSize.width = best.width;
        videoSize.height = best.height;
    }

    /**
     * Like chooseClosestSize, but the view's aspect (or the video's when viewAspect is 0) decides:
     * the smallest size covering the video whose aspect is closest to the one shown. At 90 or 270
     * degrees the shown aspect is inverted, since the camera picture is turned.
     */
    public static void chooseClippedSize(float aspectRatio, int rotation, Camera.Size videoSize,
                                         List<Camera.Size> sizes, float viewAspect) {
        if (sizes == null || sizes.isEmpty()) return;
        float asp = viewAspect > 0 ? viewAspect : aspectRatio;
        if (Float.isNaN(asp) || asp <= 0) {
            chooseClosestSize(videoSize, sizes);
            return;
        }
        if (rotation % 180 != 0) asp = 1 / asp;
        int need = Math.max(videoSize.width, videoSize.height);
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (Math.max(s.width, s.height) < need) continue;
            if (best == null) {
                best = s;
                continue;
            }
            float d = Math.abs(s.width * 1f / s.height - asp);
            float bestDiff = Math.abs(best.width * 1f / best.height - asp);
            if (d < bestDiff - 0.01f || (Math.abs(d - bestDiff) <= 0.01f && s.width * s.height < best.width * best.height))
                best = s;
        }
        if (best == null) {
            chooseClosestSize(videoSize, sizes);
            return;
        }
        videoSize.width = best.width;
        videoSize.height = best.height;
    }

    /**
     * The largest size whose short over long edge is within 0.01 of ratio (0.75 for 3:4).
     */
    public static Camera.Size findPictureSizeByRatio(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size s : sizes) {
            float r = Math.min(s.width, s.height) * 1f / Math.max(s.width, s.height);
            if (Math.abs(r - ratio) <= 0.01f && (best == null || s.width * s.height > best.width * best.height))
                best = s;
        }
        return best;
    }

    /**
     * The size whose long and short edges equal those of height and width, in either order.
     */
    public static Camera.Size findPictureSize(List<Camera.Size> sizes, int height, int width) {
        if (sizes == null) return null;
        int longEdge = Math.max(width, height);
        int shortEdge = Math.min(width, height);
        for (Camera.Size s : sizes) {
            if (Math.max(s.width, s.height) == longEdge && Math.min(s.width, s.height) == shortEdge) return s;
        }
        return null;
    }
}
