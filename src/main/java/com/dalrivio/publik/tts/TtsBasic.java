/*
 * Static holder for the speech-synthesis app key and access key pair, set with setKey and read
 * within the package.
 */
package com.dalrivio.publik.tts;

/**
 * 阿里语音合成的密钥
 */
public class TtsBasic {
    static String sAppKey, sAccessKeyId, sAccessKeySecret;

    public static void setKey(String appKey, String accessKeyId, String accessKeySecret) {
        sAppKey = appKey;
        sAccessKeyId = accessKeyId;
        sAccessKeySecret = accessKeySecret;
    }
}
