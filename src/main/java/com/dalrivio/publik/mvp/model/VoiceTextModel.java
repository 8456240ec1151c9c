package com.dalrivio.publik.mvp.model;

import com.dalrivio.api.callback.TokenCallback;

/**
 * 语音转文字 (Tencent): the key and token, or the callback that supplies them.
 */
public class VoiceTextModel {
    static String sAppKey, sToken;
    static TokenCallback sCallback;

    public static void setKey(String appKey, String token, TokenCallback callback) {
        sAppKey = appKey;
        sToken = token;
        sCallback = callback;
    }
}
