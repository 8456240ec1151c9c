/*
 * Runs face detection on bitmaps through a detector owned by MNNFaceEngine, chosen by the detect
 * mode set in createFaceAnalyzer, and turns a detection report's key points into normalized PointF
 * values. createFaceAnalyzer must run before inference; with no mode set, the engine returns no
 * detector and inference yields null. Inference calls are serialized on a private lock.
 */
package com.dalrivio.camera.analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.dalrivio.camera.analyzer.engine.MNNFaceEngine;

public class MNNKitFaceManager {
    private static final String TAG = "MNNKitFaceManager";
    private FaceDetector.FaceDetectMode mFaceDetectMode;
    private final Object lock = new Object();

    private volatile static MNNKitFaceManager sInstance = null;

    private MNNKitFaceManager() {
    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static MNNKitFaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new MNNKitFaceManager();
        }
        return sInstance;
    }

    public MNNKitFaceManager createFaceAnalyzer(Context context) {
        // Defaults to video mode and returns this so calls can chain.
        mFaceDetectMode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
        return this;
    }

    public MNNKitFaceManager createFaceAnalyzer(Context context, FaceDetector.FaceDetectMode mode) {
        mFaceDetectMode = mode;
        return this;
    }

    public FaceDetectionReport[] inference(Bitmap bitmap) {
        synchronized (lock) {
            // Null until the engine's asynchronous creation for this mode has succeeded.
            FaceDetector detector = MNNFaceEngine.getInstance().getFaceDetector(mFaceDetectMode);
            FaceDetectionReport[] faceReportList = null;
            if (detector != null) {
                try {
                    faceReportList = detector.inference(bitmap, 2, 0, 0, MNNFlipType.FLIP_NONE);
                } catch (Exception e) {
                    // A thrown exception is logged and null is returned, the same result as having
                    // no detector.
                    Log.e(TAG, "inference: " + e.getMessage());
                }
                return faceReportList;
            }
            return null;
        }
    }

    /**
     * keyPoints holds 106 interleaved x,y pairs (212 floats), divided by width and height. For
     * example, keyPoints[10]=320 with width=640 gives point 5 x=0.5. With too few points, all 106
     * entries stay null.
     */
    public PointF[] getPointFList(FaceDetectionReport faceReport, float width, float height) {
        PointF[] facePointList = new PointF[106];
        if (faceReport != null && faceReport.keyPoints != null && faceReport.keyPoints.length >= 212) {
            float[] facePoints = faceReport.keyPoints;
            for (int i = 0; i < 106; i++) {
                // A width or height of 0 gives infinite or NaN coordinates, since this is float
                // division.
                float x = facePoints[i * 2] / width;
                float y = facePoints[i * 2 + 1] / height;
                facePointList[i] = new PointF(x, y);
            }
        }
        return facePointList;
    }
}
