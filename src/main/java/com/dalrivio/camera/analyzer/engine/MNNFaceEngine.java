/*
 * Holds two face detectors, one for still images and one for video, each created asynchronously by
 * the face kit and stored once creation succeeds. The init methods start creation, and
 * getFaceDetector hands out the detector matching a mode. It returns null until that creation has
 * finished or after it has failed. MNNKitFaceManager reads its detectors from here.
 */
package com.dalrivio.camera.analyzer.engine;

import android.content.Context;
import android.util.Log;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.alibaba.android.mnnkit.monitor.MNNMonitor;

public class MNNFaceEngine {
    private static final String TAG = "MNNFaceEngine";
    private static MNNFaceEngine instance;
    private FaceDetector mFaceDetectorImage;
    private FaceDetector mFaceDetectorVideo;

    static {
        // Turns off the kit's monitoring once, when the class loads, before any detector is
        // created.
        MNNMonitor.setMonitorEnable(false);
    }

    private MNNFaceEngine() {
    }

    /**
     * @return 获取单例实例呢
     */
    public static MNNFaceEngine getInstance() {
        // Lazily creates the single instance on first use.
        if (instance == null) {
            instance = new MNNFaceEngine();
        }
        return instance;
    }

    /**
     * 初始化人脸试频检测器
     *
     * @param context Context
     */
    public void initVideoDetector(Context context) {
        // Only a finished detector makes this return early; while creation is still pending the
        // field is null.
        if (mFaceDetectorVideo != null) return;

        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
        // The listener fills the field later, so the detector is not available right after this
        // returns.
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector detector) {
                mFaceDetectorVideo = detector;
            }

            @Override
            public void onFailed(int i, Error error) {
                // Failure leaves the field null, so getFaceDetector keeps returning null for this
                // mode and a later init call tries again.
                mFaceDetectorVideo = null;
                Log.e(TAG, "onFailed: initItemVideo : " + i + " " + error);
            }
        });
    }

    /**
     * 初始化人脸图片检测器
     *
     * @param context Context
     */
    public void initImageDetector(Context context) {
        if (mFaceDetectorImage != null) return;

        FaceDetector.FaceDetectorCreateConfig config = new FaceDetector.FaceDetectorCreateConfig();
        config.mode = FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector detector) {
                mFaceDetectorImage = detector;
            }

            @Override
            public void onFailed(int i, Error error) {
                mFaceDetectorImage = null;
                Log.e(TAG, "onFailed: initItemImage ," + i + " " + error);
            }
        });
    }

    /**
     * 获取对应的人脸检测器，
     *
     * @param mode FaceDetector.FaceDetectMode
     * @return FaceDetector
     */
    public FaceDetector getFaceDetector(FaceDetector.FaceDetectMode mode) {
        // Any other mode, including null, gets null.
        if (FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE == mode) {
            return mFaceDetectorImage;
        } else if (FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO == mode) {
            return mFaceDetectorVideo;
        }
        return null;
    }

    public void releaseVideoDetector() {

    }

    public void releaseImageDetector() {

    }
}
