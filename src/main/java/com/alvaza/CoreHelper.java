package com.alvaza;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import public_.MVProject;

/**
 * Engine-wide settings, set up by the core initializer.
 */
public class CoreHelper {
    private static Context context;
    private static final Map<Integer, MVProject> projects = new HashMap<>();
    private static int aeImageSizeLimit = 1080;
    private static boolean forceSWDecoder;

    static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    /** Longest side AE layer pictures are decoded at. */
    public static int getAEImageSizeLimit() {
        return aeImageSizeLimit;
    }

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /** Largest picture area (pixels) decoded in software. */
    public static int getSWDecoderArea() {
        return 1920 * 1088;
    }

    /** Registers an AE template project under an id. */
    public static void registerMV(int id, MVProject project) {
        projects.put(id, project);
    }

    public static MVProject getCurrentMV(int id) {
        return projects.get(id);
    }
}
