// Stand-in for MNN Kit's face detector (native models, not served by a registry). No model ships:
// "detection" is a plain computation on the frame - the box of skin-coloured pixels, when they
// cover at least a twentieth of it, is reported as one face with its 106 key points laid on that
// box (point 46, the nose tip, at its centre). Frames without such pixels have no faces.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector {
	public enum FaceDetectMode {
		MOBILE_DETECT_MODE_VIDEO, MOBILE_DETECT_MODE_IMAGE
	}

	public static class FaceDetectorCreateConfig {
		public FaceDetectMode mode;
	}

	private FaceDetector() {
	}

	/** The detector arrives on the main thread. */
	public static void createInstanceAsync(Context context, FaceDetectorCreateConfig config,
			final InstanceCreatedListener<FaceDetector> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSucceeded(new FaceDetector()));
	}

	/** The faces of the bitmap (rotation and output orientation are not used here). */
	public FaceDetectionReport[] inference(Bitmap bitmap, int rotate, int outAngle, int inAngle, MNNFlipType flip) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int left = w, top = h, right = -1, bottom = -1, count = 0;
		for (int y = 0; y < h; y += 2) {
			for (int x = 0; x < w; x += 2) {
				int c = bitmap.getPixel(x, y);
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - g > 15) {
					count++;
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (count * 4 * 20 < w * h) return new FaceDetectionReport[0];
		FaceDetectionReport report = new FaceDetectionReport();
		float cx = (left + right) / 2f, cy = (top + bottom) / 2f, rx = (right - left) / 2f, ry = (bottom - top) / 2f;
		for (int i = 0; i < 106; i++) {
			double a = 2 * Math.PI * i / 106;
			report.keyPoints[i * 2] = i == 46 ? cx : (float) (cx + rx * Math.cos(a));
			report.keyPoints[i * 2 + 1] = i == 46 ? cy : (float) (cy + ry * Math.sin(a));
		}
		return new FaceDetectionReport[]{report};
	}
}
