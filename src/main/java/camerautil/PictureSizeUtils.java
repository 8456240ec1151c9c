/*
 * Chooses a camera picture size and runs tap-to-focus. getOptimalSize compares aspects as long
 * edge over short edge, so portrait and landscape sizes compare alike. applyPictureSize only
 * writes into the given Parameters, which take effect once passed to Camera.setParameters. focusAt
 * builds one weighted area, sets it on the camera and starts autofocus, passing only the success
 * flag to the caller's callback.
 */
package camerautil;

import android.graphics.Rect;
import android.hardware.Camera;

import com.alvaza.recorder.api.AutoFocusCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture size choice and tap-to-focus of the camera.
 */
public final class PictureSizeUtils {
    private PictureSizeUtils() {
    }

    /**
     * The largest size whose aspect (long over short edge) is within 0.1 of the view's; if none,
     * the one with the closest aspect.
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        // With no sizes the result is null; a non-positive view edge returns the first size
        // without any check.
        if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0) return sizes == null || sizes.isEmpty() ? null : sizes.get(0);
        // Example: a 1080x1920 view gives 1.778; 1280x720 (1.778) is within 0.1, 640x480 (1.333)
        // is 0.44 off.
        double target = Math.max(w, h) * 1.0 / Math.min(w, h);
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            double r = Math.max(s.width, s.height) * 1.0 / Math.min(s.width, s.height);
            if (Math.abs(r - target) <= 0.1 && (best == null || s.width * s.height > best.width * best.height))
                best = s;
        }
        if (best != null) return best;
        // Fallback when no size is within 0.1: the smallest aspect gap wins, and the strict
        // comparison keeps the earlier size on ties.
        double diff = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double r = Math.max(s.width, s.height) * 1.0 / Math.min(s.width, s.height);
            if (Math.abs(r - target) < diff) {
                diff = Math.abs(r - target);
                best = s;
            }
        }
        return best;
    }

    /**
     * Returns true when the parameters' picture size changed.
     */
    public static boolean applyPictureSize(Camera.Size size, Camera.Parameters parameters) {
        Camera.Size cur = parameters.getPictureSize();
        // A null size, or one equal to the current size, leaves the parameters untouched and
        // returns false.
        if (size == null || (cur != null && cur.width == size.width && cur.height == size.height))
            return false;
        parameters.setPictureSize(size.width, size.height);
        return true;
    }

    /**
     * Focuses (and, with meterAreas, meters) a 200x200 area around the tapped view point, mapped to
     * the camera's -1000..1000 area space.
     */
    public static void focusAt(Camera camera, int x, int y, int viewWidth, int viewHeight,
                               int maxWidth, int maxHeight, final AutoFocusCallback callback,
                               boolean meterAreas) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) return;
        // Integer arithmetic; example: x=540 on a 1080-wide view gives 540*2000/1080-1000 = 0, the
        // centre.
        int cx = x * 2000 / viewWidth - 1000;
        int cy = y * 2000 / viewHeight - 1000;
        // Each edge is clamped separately, so an area near the border shrinks instead of leaving
        // the range: a tap at x=0 gives left clamp(-1100) = -1000 and right -900.
        Rect area = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
        Camera.Parameters p = camera.getParameters();
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(area, 1000));
        // Areas are set only where the camera reports support for at least one; the mode still
        // switches to auto either way.
        if (p.getMaxNumFocusAreas() > 0) p.setFocusAreas(areas);
        if (meterAreas && p.getMaxNumMeteringAreas() > 0) p.setMeteringAreas(areas);
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(p);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera c) {
                // A null callback is allowed, and the Camera argument is dropped.
                if (callback != null) callback.onAutoFocus(success);
            }
        });
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
