package com.dalrivio.publik.model;

/**
 * 音乐项 of a sound list: the catalogue sound and, once downloaded, its file.
 */
public class MyMusicInfo {
    private final WebMusicInfo mWeb;
    private String mLocalPath;

    public MyMusicInfo(WebMusicInfo web) {
        mWeb = web;
    }

    public WebMusicInfo getWebInfo() {
        return mWeb;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
