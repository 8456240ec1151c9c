package com.dalrivio.camera.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.analyzer.MNNKitFaceManager;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;

import java.io.ByteArrayOutputStream;

/**
 * 美颜与人脸: the face shaping values, and face detection on the preview frames (MNN) for the
 * particle effects that follow the face, while someone listens and the screen is shown.
 */
public class BeautyModel {
    private final Activity mActivity;
    private final boolean mSegmentEnabled;
    private BeautyFaceInfo mFace = new BeautyFaceInfo();
    private boolean mFacePoint, mHand, mSegment, mResumed = true;
    private FaceListener mFaceListener;
    private HandListener mHandListener;

    public BeautyModel(Activity activity, boolean segmentEnabled) {
        mActivity = activity;
        mSegmentEnabled = segmentEnabled;
    }

    public BeautyFaceInfo getFace() {
        return mFace;
    }

    /** 瘦脸/大眼 go to the recorder's face shaping (none while both are 0). */
    public void setFaceParam(BeautyFaceInfo face) {
        mFace = face;
        RecorderCore.setFaceAdjustment(face.faceThin > 0 || face.bigEyes > 0 ? new VisualFilterConfig.FaceAdjustment()
                .setValue("faceThin", face.faceThin).setValue("bigEyes", face.bigEyes) : null);
    }

    public void enableFacePoint(boolean enable) {
        mFacePoint = enable;
        reInit();
    }

    public void enableHand(boolean enable) {
        mHand = enable;
        reInit();
    }

    public void setFaceListener(FaceListener listener) {
        mFaceListener = listener;
    }

    public void setHandListener(HandListener listener) {
        mHandListener = listener;
    }

    /** The other camera's frames start anew. */
    public void onSwitchCamera() {
        reInit();
    }

    /** Portrait segmentation for the templates that ask for it (when this model may do it). */
    public void startSegmentation() {
        mSegment = mSegmentEnabled;
        reInit();
    }

    public void stopSegmentation() {
        mSegment = false;
        reInit();
    }

    public void onResume() {
        mResumed = true;
        reInit();
    }

    public void onPause() {
        mResumed = false;
        reInit();
    }

    public void release() {
        mFaceListener = null;
        mHandListener = null;
        onPause();
    }

    /** Takes the preview frames again after the recorder is prepared anew, when they are wanted. */
    public void reInit() {
        boolean wanted = mResumed && (mFacePoint || mHand || mSegment);
        RecorderCore.setPreviewCallBack(wanted ? this::onFrame : null);
    }

    private void onFrame(byte[] nv21, int width, int height) {
        if (nv21 == null || mFaceListener == null || !mFacePoint) return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        FaceDetectionReport[] faces = MNNKitFaceManager.getInstance().createFaceAnalyzer(mActivity).inference(frame);
        if (faces != null && faces.length > 0) {
            PointF[] points = MNNKitFaceManager.getInstance().getPointFList(faces[0], width, height);
            mActivity.runOnUiThread(() -> {
                if (mFaceListener != null) mFaceListener.onFace(points);
            });
        }
    }

    public interface FaceListener {
        /** The first face's 106 points, as fractions of the frame . */
        void onFace(PointF[] points);
    }

    public interface HandListener {
        void onHand(RectF hand);
    }
}
