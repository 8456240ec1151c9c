package com.dalrivio.publik.net;

/**
 * 字幕样式下载: whether styles may be downloaded from the catalogue.
 */
public class SubUtils {
    private static final SubUtils INSTANCE = new SubUtils();
    private boolean mDownEnabled;

    public static SubUtils getInstance() {
        return INSTANCE;
    }

    public void initDown(boolean enable) {
        mDownEnabled = enable;
    }
}
