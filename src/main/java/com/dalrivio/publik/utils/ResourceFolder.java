package com.dalrivio.publik.utils;

import android.content.Context;

import java.io.File;

/**
 * The folder under the SDK root that holds one kind of downloaded resources.
 */
abstract class ResourceFolder {
    private final String mName;
    private File mDir;

    ResourceFolder(String name) {
        mName = name;
    }

    public void init(Context context) {
        mDir = new File(PathUtils.getRootPath(), mName);
        mDir.mkdirs();
    }

    public void recycle() {
        mDir = null;
    }
}
