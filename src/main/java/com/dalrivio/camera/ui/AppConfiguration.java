package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.BaseVirtual;
import com.dalrivio.camera.utils.Utils;

/**
 * 录制设置 kept in the SDK's preferences: the output resolution (short edge), the maximum length
 * of a take and the microphone gain. RecorderConfigActivity edits them.
 */
public class AppConfiguration extends com.dalrivio.publik.utils.AppConfiguration {
    private static final String KEY_SIZE = "vecamera_record_size";
    private static final String KEY_MAX = "vecamera_record_max_ms";
    private static final String KEY_MIC = "vecamera_record_mic";
    private static Context mContext;

    public static void initContext(Context context) {
        mContext = context.getApplicationContext();
        com.dalrivio.publik.utils.AppConfiguration.initContext(context);
    }

    private static int get(String key, int def) {
        SharedPreferences sp = getSharedPreferences();
        return sp == null ? def : sp.getInt(key, def);
    }

    private static void put(String key, int value) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) sp.edit().putInt(key, value).apply();
    }

    /** The short edge of the recorded video: 480, 720 or 1080. */
    public static int getRecorderShortEdge() {
        return get(KEY_SIZE, 720);
    }

    public static void setRecorderShortEdge(int edge) {
        put(KEY_SIZE, edge);
    }

    /** The video size for the aspect type (see Utils.getAsp), both sides even. */
    public static BaseVirtual.Size getRecorderSize(int aspType) {
        float asp = Utils.getAsp(aspType, mContext);
        if (asp <= 0) asp = 9 / 16f;
        int edge = getRecorderShortEdge();
        if (asp < 1) {
            return new BaseVirtual.Size(edge, Math.round(edge / asp / 2) * 2);
        }
        return new BaseVirtual.Size(Math.round(edge * asp / 2) * 2, edge);
    }

    /** In kbps, from the resolution. */
    public static int getRecorderBitrate() {
        int edge = getRecorderShortEdge();
        return edge >= 1080 ? 6000 : edge >= 720 ? 4000 : 2000;
    }

    /** Microphone gain in percent. */
    public static int getRecordMICFactor() {
        return get(KEY_MIC, 100);
    }

    public static void setRecordMICFactor(int factor) {
        put(KEY_MIC, factor);
    }

    public static int getRecordMaxDurationMs() {
        return get(KEY_MAX, 60 * 1000);
    }

    public static void setRecordMaxDurationMs(int ms) {
        put(KEY_MAX, ms);
    }
}
