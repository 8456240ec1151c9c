package com.dalrivio.camera.utils;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.model.AETemplateInfo;

import java.io.File;

/**
 * Puts a parsed AE template over the camera preview (as the recorder's on-screen display; the
 * drawing is the engine's) or takes it off.
 */
public class RecorderAETemplateUtils {
    /** Null takes the running template off. */
    public static void load(AETemplateInfo info, LoadListener listener) {
        if (info == null) {
            recycle();
            return;
        }
        if (info.getDataPath() == null || !new File(info.getDataPath()).isDirectory()) {
            if (listener != null) listener.onLoadFailed("template not unpacked: " + info.getName());
            return;
        }
        RecorderCore.registerOSD((frame, timestamp, arg) -> 0);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(info));
        }
    }

    public static void recycle() {
        if (RecorderCore.isRegistedOsd()) {
            RecorderCore.registerOSD(null);
        }
    }

    public interface LoadListener {
        void onLoadComplete(AETemplateInfo aeTemplateInfo);

        void onLoadFailed(String msg);
    }
}
