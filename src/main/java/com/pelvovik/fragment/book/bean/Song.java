/*
 * Plain holder of an audio file's path and its length; the path starts null and the length 0 until
 * they are set.
 */
package com.pelvovik.fragment.book.bean;

/**
 * 音频: a file and its length (ms).
 */
public class Song {
    private String path;
    private int duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
