/*
 * Tracks one disk folder of thumbnails through a process-wide instance. init sets the folder and
 * creates it. size sums the folder's bytes recursively, and delete empties it and recreates it.
 * recycle forgets the folder, so size reports 0 and delete does nothing until init runs again.
 */
package com.dalrivio.publik.utils.cache;

import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

/**
 * 缩略图磁盘缓存: the files under one folder.
 */
public class ThumbNailCache {
    private static final ThumbNailCache INSTANCE = new ThumbNailCache();
    private File mDir;

    public static ThumbNailCache getInstance() {
        return INSTANCE;
    }

    public void init(String path) {
        mDir = new File(path);
        mDir.mkdirs();
    }

    /** Bytes held, 0 when not opened. */
    public long size() {
        return mDir == null ? 0 : size(mDir);
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, so the file's own length is counted; an empty
        // folder adds 0.
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    /** Deletes every cached file; the folder stays. */
    public void delete() {
        if (mDir != null) {
            FileUtils.deleteAll(mDir.getPath());
            mDir.mkdirs();
        }
    }

    public void recycle() {
        mDir = null;
    }
}
