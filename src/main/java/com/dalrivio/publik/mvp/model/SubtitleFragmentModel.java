package com.dalrivio.publik.mvp.model;

import com.dalrivio.api.callback.TokenCallback;

/**
 * 字幕识别 (Tencent): the key and token, or the callback that supplies them.
 */
public class SubtitleFragmentModel {
    static String sAppKey, sToken;
    static TokenCallback sCallback;

    public static void setKey(String appKey, String token) {
        sAppKey = appKey;
        sToken = token;
    }

    /** The secret id the recognition service is asked with. */
    public static String getAppKey() {
        return sAppKey;
    }

    public static void setCallback(TokenCallback callback) {
        sCallback = callback;
    }
}
