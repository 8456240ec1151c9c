// Stand-in for the engine's encoder. No frame or sample is encoded: it walks the built timeline in
// steps, reporting progress on the main thread, and writes an MP4 header file (see MediaProbe)
// with the timeline's length, size and sound, and the graph's description. A listener that
// answers false to progress cancels it; the partial file is removed.
package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

public class ExportEncoder {
    public interface Callback {
        void onStart();

        boolean onProgress(int positionMs, int durationMs);

        /** code: 0 done, -1 cancelled, -2 failed. */
        void onEnd(int code, String path);
    }

    private static final int STEP_MS = 500;

    /** width or height 0 writes sound only. */
    public static void encode(final String path, final int durationMs, final int width, final int height,
                              final boolean audio, final String description, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int position = -1;

            @Override
            public void run() {
                if (position < 0) {
                    callback.onStart();
                    position = 0;
                }
                if (!callback.onProgress(position, durationMs)) {
                    new File(path).delete();
                    callback.onEnd(-1, path);
                    return;
                }
                if (position < durationMs) {
                    position = Math.min(durationMs, position + STEP_MS);
                    handler.post(this);
                    return;
                }
                try {
                    MediaProbe.write(path, durationMs, width, height, audio, description);
                    callback.onEnd(0, path);
                } catch (IOException e) {
                    callback.onEnd(-2, path);
                }
            }
        });
    }
}
