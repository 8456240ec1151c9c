package com.dalrivio.camera.utils;

import android.os.StatFs;

/**
 * 存储空间检查 before a recording.
 */
public class CheckSDSize {
    /** Space a take needs at least. */
    private static final long MIN_FREE = 50L * 1024 * 1024;

    /** Whether the storage of the folder has room for a recording. */
    public static boolean getSDIsThanCurrentSize(String path) {
        try {
            return new StatFs(path).getAvailableBytes() >= MIN_FREE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
