/*
 * Renders each camera frame into an offscreen texture for an ExtraDrawFrame pipeline and hands
 * back its texture id, or 0 when there is nothing to draw. The first frame builds the canvas and
 * result textures, opens the camera and binds its preview to an external OES texture. Later frames
 * draw that texture straight into the result, or composite a cached frame with the latest
 * segmentation mask when segmentation is on. Face analysis, segmentation and bitmap export run
 * asynchronously and are guarded by in-flight flags. Lifecycle methods block rendering and drop
 * the camera texture so a later unblocked frame reopens the camera.
 */
package com.pelvovik.demo.live.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.opengl.GLES11Ext;
import android.os.Handler;

import com.pelvovik.demo.live.CameraHelper;
import com.pelvovik.handler.analyzer.face.MLKitFaceEngine;
import com.pelvovik.handler.analyzer.segmentation.MLKitSegmentationEngine;
import com.pelvovik.listener.OnEngineFaceListener;
import com.pelvovik.listener.OnEngineSegmentationListener;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 相机链路渲染逻辑
 */
public class CameraMediaListener implements ExtraDrawFrameListener {

    /**
     * Longer side of the zoom size that initDraw derives from the first frame.
     */
    private static final int MAX_SIDE = 256;

    /**
     * 相机
     */
    private final CameraHelper mCameraHelper;

    /**
     * Created on the first drawn frame and nulled by refresh, switchCamera and release; any later
     * unblocked frame that finds it null reopens the camera.
     */
    private ExtTexture mCameraExtTexture;

    /**
     * 需要渲染数据
     */
    private RawTexture mResultRawTexture;
    /**
     * 参考数据
     */
    private RawTexture mOriginalTexture;

    /**
     * Holds the mask composite before it is mirrored for the front camera and copied into
     * mResultRawTexture.
     */
    private RawTexture mFlipRawTexture;
    /**
     * Built once by initDraw and sized to the first frame; later size changes do not resize it or
     * the raw textures.
     */
    private GLES20Canvas mGLES20Canvas;
    private int mZoomWidth,mZoomHeight;

    /**
     * Latest accepted mask, replaced together with mOriginalTexture so the mask and its reference
     * frame stay paired.
     */
    private ExtraDrawMaskFrame mMaskFrame;
    /**
     * Changed by updateLightWrapping and updateSigmaSpace and read on each composite in
     * segmentation.
     */
    private final ExtraDrawMaskFilterConfig mConfig = new ExtraDrawMaskFilterConfig();
    private MLKitFaceEngine mFaceEngine = new MLKitFaceEngine();
    private MLKitSegmentationEngine mSegmentationEngine = new MLKitSegmentationEngine();

    /**
     * True while a segmentation request is in flight, so at most one runs; cleared by its
     * callbacks, refresh, switchCamera and a blocked frame, while release sets it true to stop new
     * requests.
     */
    private volatile boolean mIsSegmentIng = false;
    /**
     * Same guard as mIsSegmentIng for face analysis.
     */
    private volatile boolean mIsFaceIng = false;
    /**
     * 是否阻止渲染
     */
    private volatile boolean isBlock = false;

    /**
     * Receives exported frames on a ThreadPoolUtils thread, not on the render thread.
     */
    private FrameCallback mFrameCallback;

    /**
     * Segmentation results still to discard after a camera switch: set to 2, so the first success
     * (2 to 1) is dropped and the second (1 to 0) accepted; from 0 a result goes to -1, is
     * accepted and reset to 0.
     */
    private int mCameraInvalidTimes;

    /**
     * 人像分割
     */
    private volatile boolean isSegment = false;
    /**
     * 美肌
     */
    private volatile boolean isBeauty = false;
    /**
     * Facing snapshot written by switchCamera and its delayed task; onDrawFrame compares it with
     * mCameraIsFaceFront to see when the switch has finished.
     */
    private boolean cameraFront;

    private final OnEngineFaceListener mFaceListener;

    /**
     * Creates both engines; the camera is not opened until the first frame is drawn.
     */
    public CameraMediaListener(OnEngineFaceListener listener) {
        mCameraHelper = new CameraHelper();
        mFaceListener = listener;
        mFaceEngine.create();
        mSegmentationEngine.create();
    }

    /**
     * Converts by encoding NV21 to a quality-80 JPEG and decoding it back; returns null when
     * compression throws IOException or the decode yields nothing.
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        mFrameCallback = frameCallback;
    }

    /**
     * Takes effect on the next mask composite.
     */
    public void updateLightWrapping(float value) {
        mConfig.lightWrapping = value;
    }

    public void updateSigmaSpace(float value) {
        mConfig.sigmaSpace = value;
    }

    private boolean bResultFrameData = false;

    /**
     * Enables the per-frame bitmap export in onDrawFrame.
     */
    public void setResultFrameData(boolean b) {
        bResultFrameData = b;
    }

    /**
     * Keeps only one export in progress; set on the render thread, cleared on the pool thread.
     */
    private boolean isProcessFrameBmp = false;

    /**
     * Front camera: rotate about the centre, then mirror with scale -1 and shift by the width, so
     * a pixel at x ends at width - x. Back camera: rotate only.
     */
    private Bitmap fixBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        if (mCameraHelper.isFrontCamera()) {
            if (degree != 0) {
                matrix.postRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            }
            matrix.postScale(-1f, 1f);
            matrix.postTranslate(bitmap.getWidth(), 0f);
        } else {
            matrix.postRotate(degree, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Records the facing before the switch; onDrawFrame ends the switch once cameraFront differs
     * from this value.
     */
    public synchronized void onSwitchCamera(boolean isCameraFrontChange) {
        mCameraSwitching = true;
        mCameraIsFaceFront = isCameraFrontChange;
    }

    private boolean mCameraSwitching;
    private boolean mCameraIsFaceFront;

    /**
     * Returns the result texture id, the composite id, or 0 when blocked, the camera is not open,
     * or no mask is ready yet.
     */
    @Override
    public synchronized long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object arg) {
        // Clears the in-flight flags so requests can restart once unblocked.
        if (isBlock) {
            mIsSegmentIng = false;
            mIsFaceIng = false;
            return 0;
        }

        // After the switch, the delayed task in switchCamera updates cameraFront; on the first
        // frame where it differs, the next two masks are discarded and the reference frame is
        // cleared to transparent.
        if (mCameraSwitching) {
            final boolean frontCamera = cameraFront;
            if (frontCamera != mCameraIsFaceFront) {
                mCameraIsFaceFront = frontCamera;
                mCameraSwitching = false;
                mCameraInvalidTimes = 2;
                if (null != mOriginalTexture) {
                    mGLES20Canvas.beginRenderTarget(mOriginalTexture);
                    mGLES20Canvas.clearBuffer(new float[]{0, 0, 0, 0});
                    mGLES20Canvas.endRenderTarget();
                }
            }
        }
        initDraw(frame);

        // On failure the texture is dropped, and the next frame tries again.
        if (mCameraExtTexture == null) {
            try {
                mCameraExtTexture = new ExtTexture(mGLES20Canvas, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                mCameraExtTexture.setOpaque(false);
                mCameraExtTexture.setFlipperVertically(false);
                // Mirrors the plain preview for the front camera.
                mCameraExtTexture.setFlipperHorizontally(mCameraHelper.isFrontCamera());
                mCameraHelper.openCamera(true, frame.width, frame.height);
                mCameraHelper.startPreview(mCameraExtTexture.getId());
            } catch (Exception e) {
                e.printStackTrace();
                // A camera opened before startPreview threw would make the next frame's open fail
                // as busy, so it is closed before the retry.
                mCameraHelper.closeCamera();
                if (mCameraExtTexture != null) {
                    mCameraExtTexture.recycle();
                }
                mCameraExtTexture = null;
            }
        }
        // No camera texture, so nothing is drawn this frame.
        if (mCameraExtTexture == null) {
            return 0;
        }


        // May be null before the camera has delivered a preview frame; the export and segmentation
        // both check for that.
        final byte[] previewBuffer = mCameraHelper.getPreviewBuffer();
        // JPEG conversion runs on the render thread; rotation and the callback run on the pool
        // thread.
        if (bResultFrameData && null != mFrameCallback && !isProcessFrameBmp && previewBuffer != null) {
            isProcessFrameBmp = true;
            Bitmap frameBitmap = nv21ToBitmap(previewBuffer, mCameraHelper.getPreviewSize().width, mCameraHelper.getPreviewSize().height);
            ThreadPoolUtils.executeEx(() -> {
                if (frameBitmap == null) {
                    isProcessFrameBmp = false;
                    return;
                }
                // 90 becomes 270 for the front camera and 270 becomes 90 for the back camera.
                int degrees = (getRotationDegrees() + 180) % 360;
                final Bitmap upright;
                if (degrees != 0) {
                    upright = fixBitmap(frameBitmap, degrees);
                } else {
                    upright = frameBitmap;
                }
                mFrameCallback.frame(upright);
                // frameBitmap is recycled only when a rotated copy was handed to the callback.
                if (upright != frameBitmap) {
                    frameBitmap.recycle();
                }
                isProcessFrameBmp = false;
            });
        }


        // Called before any draw of mCameraExtTexture in this frame.
        mCameraHelper.updateTexImage();

        try {
            // Beauty only starts face analysis and does not change the output; with segmentation
            // on, its result is returned even when it is 0.
            if (isBeauty || isSegment) {
                if (isBeauty) {
                    beauty();
                }
                if (isSegment) {
                    return segmentation(frame);
                }
            }
            // Plain path: rotate the frame transforms by the preview angle and draw the camera
            // texture into the result.
            GLES20Canvas.rotateTextureMatrix(frame.transforms, getRotationDegrees());
            mGLES20Canvas.beginRenderTarget(mResultRawTexture);
            mGLES20Canvas.drawTexture(mCameraExtTexture, frame.transforms, 0, 0, frame.width, frame.height);
            mGLES20Canvas.endRenderTarget();
            mGLES20Canvas.deleteRecycledResources();
            return mResultRawTexture.getId();
        } finally {
            // Also runs when segmentation returns early, so recycled resources are freed on every
            // drawn frame.
            mGLES20Canvas.deleteRecycledResources();
        }
    }

    /**
     * Zoom size keeps the aspect ratio with the longer side 256: 1280x720 gives 256x144, and
     * 720x1280 gives 144x256.
     */
    private void initDraw(ExtraDrawFrame frame) {
        final int width = frame.width;
        final int height = frame.height;
        if (mGLES20Canvas == null) {
            if (width > height) {
                mZoomWidth = MAX_SIDE;
                mZoomHeight = (int) (MAX_SIDE * height * 1.0f / width);
            } else {
                mZoomHeight = MAX_SIDE;
                mZoomWidth = (int) (MAX_SIDE * width * 1.0f / height);
            }
            mGLES20Canvas = new GLES20Canvas();
            mGLES20Canvas.setSize(width, height);
            mResultRawTexture = new RawTexture(width, height, false);
            mFlipRawTexture = new RawTexture(width, height, false);
        }
    }
    /**
     * 相机预览方向
     */
    private int getRotationDegrees() {
        // Fixed per facing; device orientation is not consulted.
        return mCameraHelper.isFrontCamera() ? 90 : 270;
    }

    /**
     * 分割逻辑
     */
    private int segmentation(final ExtraDrawFrame frame) {
        if (mGLES20Canvas == null) {
            return 0;
        }
        // Snapshots the current camera frame into a new texture, drawn unmirrored, and sends the
        // NV21 buffer to the engine; the texture becomes mOriginalTexture if the result is
        // accepted, and is recycled otherwise.
        if (!mIsSegmentIng && mCameraHelper.getPreviewBuffer() != null) {
            mIsSegmentIng = true;
            final RawTexture texture = new RawTexture(frame.width, frame.height, false);
            texture.setFlippedVertically(true);
            GLES20Canvas.rotateTextureMatrix(frame.transforms, getRotationDegrees());
            mGLES20Canvas.beginRenderTarget(texture);
            // The mirror flag is saved and restored so the plain preview path keeps its mirroring.
            final boolean horizontal = mCameraExtTexture.isFlippedHorizontally();
            mCameraExtTexture.setFlipperHorizontally(false);
            mGLES20Canvas.drawTexture(mCameraExtTexture, frame.transforms, 0, 0, frame.width, frame.height);
            mCameraExtTexture.setFlipperHorizontally(horizontal);
            mGLES20Canvas.endRenderTarget();

            mSegmentationEngine.asyncProcess(mCameraHelper.getPreviewBuffer(), mCameraHelper.getPreviewSize().width, mCameraHelper.getPreviewSize().height,
                    (getRotationDegrees() + 180) % 360, new OnEngineSegmentationListener() {
                        @Override
                        public void onSuccess(Bitmap mask) {
                            texture.recycle();
                            mIsSegmentIng = false;
                        }

                        @Override
                        public void onSuccess(ByteBuffer mask, int width, int height) {
                            if (--mCameraInvalidTimes <= 0) {
                                mMaskFrame = new ExtraDrawMaskFrame(mask, width, height);
                                final RawTexture old = mOriginalTexture;
                                mOriginalTexture = texture;
                                mCameraInvalidTimes = 0;
                                // The replaced reference is freed here; each snapshot either
                                // becomes mOriginalTexture or is recycled in exactly one callback.
                                if (old != null && old != texture) {
                                    old.recycle();
                                }
                            } else {
                                texture.recycle();
                            }
                            mIsSegmentIng = false;
                        }

                        @Override
                        public void onFail(String error) {
                            // On failure, the earlier mask and reference stay in use.
                            texture.recycle();
                            mIsSegmentIng = false;
                        }
                    }, 1);
        }
        // Composites the reference frame with the mask under an unrotated transform, then mirrors
        // it for the front camera while copying into the result.
        if (mMaskFrame != null && mOriginalTexture != null) {
            GLES20Canvas.rotateTextureMatrix(frame.transforms, 0);
            mGLES20Canvas.beginRenderTarget(mFlipRawTexture);//翻转
            frame.textureId = mOriginalTexture.getId();
            frame.flags = 0;
            frame.drawFrameWithMask(mMaskFrame, mConfig);
            mGLES20Canvas.endRenderTarget();
            mFlipRawTexture.setFlipperHorizontally(mCameraHelper.isFrontCamera());
            mGLES20Canvas.beginRenderTarget(mResultRawTexture);
            mGLES20Canvas.drawTexture(mFlipRawTexture, frame.transforms, 0, 0, frame.width, frame.height);
            mGLES20Canvas.endRenderTarget();
            return mResultRawTexture.getId();
        }
        return 0;
    }


    /**
     * 美肌
     */
    private void beauty() {
        // One face request at a time; the points go only to mFaceListener and are not used in
        // drawing.
        if (!mIsFaceIng) {
            mIsFaceIng = true;
            mFaceEngine.asyncProcess(mCameraHelper.getPreviewBuffer(), mCameraHelper.getPreviewSize().width, mCameraHelper.getPreviewSize().height,
                    (getRotationDegrees() + 180) % 360,
                    new OnEngineFaceListener() {
                        @Override
                        public void onSuccess(PointF[] facePointFS, PointF[] eyePointFS, float scale) {

                            // Mirrors x for the front camera, for example 0.2 becomes 0.8,
                            // matching the mirrored preview.
                            if (mCameraHelper.isFrontCamera()) {
                                if (facePointFS != null) {
                                    for (PointF pointF : facePointFS) {
                                        if (pointF != null)
                                            pointF.x = 1f - pointF.x;
                                    }
                                }
                                if (eyePointFS != null) {
                                    for (PointF pointF : eyePointFS) {
                                        if (pointF != null)
                                            pointF.x = 1f - pointF.x;
                                    }
                                }
                            }

                            mFaceListener.onSuccess(facePointFS, eyePointFS, scale);
                            mIsFaceIng = false;
                        }

                        @Override
                        public void onFail(String error) {
                            mFaceListener.onFail(error);
                            mIsFaceIng = false;
                        }
                    }
            );
        }
    }

    /**
     * Blocks drawing and drops the camera texture without closing the camera; once unblocked, the
     * next frame recreates the texture and calls openCamera again.
     */
    public synchronized void refresh() {
        isBlock = true;
        if (mCameraExtTexture != null) {
            mCameraExtTexture.recycle();
            mCameraExtTexture = null;
        }
        mIsFaceIng = false;
        mIsSegmentIng = false;
    }

    public void activation() {
        isBlock = false;
    }

    /**
     * Does nothing before the camera texture exists; rendering stays blocked for 200 ms while the
     * helper switches.
     */
    public synchronized void switchCamera() {

        if (mCameraExtTexture != null) {
            cameraFront = mCameraHelper.isFrontCamera();
            isBlock = true;
            mCameraSwitching = true;
            mCameraExtTexture.recycle();
            mCameraExtTexture = null;
            // Called before mCameraHelper.switchCamera, so it records the old facing.
            onSwitchCamera(mCameraHelper.isFrontCamera());
            mCameraHelper.switchCamera();
            mIsFaceIng = false;
            mIsSegmentIng = false;

            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // Looper thread.
            new Handler().postDelayed(() -> {
                cameraFront = mCameraHelper.isFrontCamera();
                isBlock = false;
            }, 200);
        }
    }


    public void onSegment(boolean isSegment) {
        this.isSegment = isSegment;
    }

    public void onBeauty(boolean isBeauty) {
        this.isBeauty = isBeauty;
    }

    /**
     * Leaves rendering blocked until activation or onResume.
     */
    public void closeCamera() {
        refresh();
        mCameraHelper.closeCamera();
    }

    /**
     * Refreshes and unblocks at once, so the next frame reopens the camera.
     */
    public void onResume() {
        refresh();
        isBlock = false;
    }

    /**
     * Closes only the camera; the texture and block state are left unchanged.
     */
    public void onStop() {
        mCameraHelper.closeCamera();
    }

    /**
     * Setting both in-flight flags true stops beauty and segmentation from starting new requests
     * on the nulled engines, and nulling the canvas makes initDraw rebuild it on a later frame.
     */
    public synchronized void release() {
        mCameraHelper.releaseCamera();
        this.isSegment = false;
        this.isBeauty = false;
        mIsSegmentIng = true;
        mIsFaceIng = true;
        mFaceEngine.release();
        mSegmentationEngine.release();
        mFaceEngine = null;
        mSegmentationEngine = null;
        if (mResultRawTexture != null) {
            mResultRawTexture.recycle();
            mResultRawTexture = null;
        }
        if (mFlipRawTexture != null) {
            mFlipRawTexture.recycle();
            mFlipRawTexture = null;
        }
        if (mCameraExtTexture != null) {
            mCameraExtTexture.recycle();
            mCameraExtTexture = null;
        }
        mGLES20Canvas = null;
    }

}
