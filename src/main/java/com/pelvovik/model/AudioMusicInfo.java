/*
 * An immutable record of a chosen music file; start and end mark the chosen part and duration is
 * the file's full length, all in ms.
 */
package com.pelvovik.model;

/**
 * 选中的音乐: a file, its name, the chosen part (ms) and its length (ms).
 */
public class AudioMusicInfo {
    private final String path;
    private final String name;
    private final int start, end, duration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        this.path = path;
        this.name = name;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        return duration;
    }
}
