package com.pelvovik.activity;

import android.content.Context;

/**
 * 预览: the SDKs' shared player screen.
 */
public class VideoPreviewActivity extends com.dalrivio.publik.VideoPreviewActivity {

    public static void gotoPlay(Context context, String path) {
        gotoPlay(context, path, 0);
    }
}
