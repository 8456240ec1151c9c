// Stand-in for the engine's GL surface renderer. It keeps the settings and listeners it is given;
// with no GL context on the JVM it draws nothing and calls no listener on its own.
package com.alvaza.internal.editor;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.alvaza.internal.view.GL2ViewBase;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer {
    public interface FrameShotListener {
        void onFrameReady(SurfaceRenderer renderer, Bitmap bmp);
    }

    /** Renderer events of the editor preview; every method has a default. */
    public interface RendererStateListener {
        /** 1 when a frame should be grabbed. */
        default int queryFrameShot(SurfaceRenderer renderer) {
            return 0;
        }

        default void onCreated(SurfaceRenderer renderer) {
        }

        default void onFrameRendered(SurfaceRenderer renderer, long pts) {
        }

        default void onSizeChanged(SurfaceRenderer renderer, int width, int height) {
        }

        default void onStateChanged(SurfaceRenderer renderer) {
        }

        default int onDrawFrameBegin(SurfaceRenderer renderer) {
            return 0;
        }

        default void onSurfaceChanged(SurfaceRenderer renderer, int width, int height) {
        }

        default void onDrawFrameEnd(SurfaceRenderer renderer, long frameTime) {
        }

        default void onSurfaceCreated(SurfaceRenderer renderer) {
        }

        default void onSurfaceDestroyed(SurfaceRenderer renderer) {
        }
    }

    /** Renderer events of the camera preview. */
    public interface StateListener {
        void onSurfaceCreated(SurfaceRenderer renderer);

        void onInitializing(SurfaceRenderer renderer, int width, int height);

        int onPrepareFrame(SurfaceRenderer renderer);

        void onFrameDrawn(SurfaceRenderer renderer, long timestamp);

        void onDestroyed(SurfaceRenderer renderer);
    }

    public interface InfoListener {
        void onInfo(SurfaceRenderer renderer, int what, int arg1, Object obj);
    }

    public interface FrameDrawListener {
        long onDrawFrame(SurfaceRenderer renderer, int textureId, int flags, Object obj);
    }

    public interface SnapshotListener {
        void onSnapshot(SurfaceRenderer renderer, Bitmap bitmap);
    }

    private final GL2ViewBase view;
    private int width, height, backgroundColor, scaleMode, maxSize, borderWidth, borderColor;
    private float aspectRatio;
    private FrameShotListener frameShotListener;
    private StateListener stateListener;
    private InfoListener infoListener;
    private FrameDrawListener frameDrawListener;
    private SnapshotListener snapshotListener;

    public SurfaceRenderer(GL2ViewBase view) {
        this.view = view;
    }

    public GL2ViewBase getGLView() {
        return view;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setFrameShotListener(FrameShotListener listener) {
        frameShotListener = listener;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setFrameDrawListener(FrameDrawListener listener) {
        frameDrawListener = listener;
    }

    public void setSnapshotListener(SnapshotListener listener) {
        snapshotListener = listener;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public void setAspectRatio(float aspect) {
        aspectRatio = aspect;
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void onSurfaceDestroyed() {
        if (stateListener != null) {
            stateListener.onDestroyed(this);
        }
    }

    public void release() {
        stateListener = null;
        frameDrawListener = null;
        snapshotListener = null;
        frameShotListener = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
