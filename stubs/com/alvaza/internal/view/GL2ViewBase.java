// Stand-in for the engine's GL view base (an EGL-configured GLSurfaceView). Nothing is drawn on
// the JVM: runOnGLThread runs the task at once, setupEGLConfig only records the request.
package com.alvaza.internal.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GL2ViewBase extends GLSurfaceView {
    private boolean transparent;

    public GL2ViewBase(Context context) {
        super(context);
    }

    protected void setupEGLConfig(boolean transparency, int red, int blue) {
        transparent = transparency;
    }

    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
