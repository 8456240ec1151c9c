package camerautil;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Orientation, frame rate and exposure settings of the camera.
 */
public final class ExposureUtils {
    private ExposureUtils() {
    }

    /**
     * The clockwise turn that shows the camera upright on the current display. A back camera
     * mounted at 90 on an unrotated display gives 90; a front one at 270 gives 90 as well, since
     * its picture is mirrored.
     */
    public static int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = Surface.ROTATION_0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) rotation = wm.getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Picks the supported range that contains the rate (in fps * 1000) with the smallest span,
     * else the one whose top is closest to it.
     */
    public static void setPreviewFpsRange(Camera.Parameters parameters, int rate) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) return;
        int[] best = null;
        for (int[] r : ranges) {
            if (r[0] <= rate && rate <= r[1] && (best == null || r[1] - r[0] < best[1] - best[0]))
                best = r;
        }
        if (best == null) {
            for (int[] r : ranges) {
                if (best == null || Math.abs(r[1] - rate) < Math.abs(best[1] - rate)) best = r;
            }
        }
        parameters.setPreviewFpsRange(best[0], best[1]);
    }

    public static boolean isSupported(String value, List<String> supported) {
        return value != null && supported != null && supported.contains(value);
    }

    /**
     * The value is clamped to the camera's range; a camera without compensation is left alone.
     */
    public static void setExposureCompensation(Camera camera, int value) {
        Camera.Parameters p = camera.getParameters();
        int min = p.getMinExposureCompensation();
        int max = p.getMaxExposureCompensation();
        if (min == 0 && max == 0) return;
        p.setExposureCompensation(Math.max(min, Math.min(max, value)));
        camera.setParameters(p);
    }
}
