/*
 * Holds a song's display name, local file path and length in milliseconds. All three are fixed at
 * construction and have no setters.
 */
package com.pelvovik.model;

/**
 * 本地/在线音乐: a song with its name, file and length (ms).
 */
public class WebMusicInfo {
    private final String musicName;
    private final String localPath;
    private final long duration;

    public WebMusicInfo(String musicName, String localPath, long duration) {
        this.musicName = musicName;
        this.localPath = localPath;
        this.duration = duration;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Milliseconds, held as a long.
     */
    public long getDuration() {
        return duration;
    }
}
