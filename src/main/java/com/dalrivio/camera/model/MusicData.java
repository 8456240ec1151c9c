package com.dalrivio.camera.model;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;

import java.io.File;

/**
 * 配乐: a sound file (local song, imported file, downloaded catalogue item or a template's music)
 * with its name, artist and length.
 */
public class MusicData {
    private final String path;
    private String name;
    private String artist;
    private long durationMs;
    private Music music;

    public MusicData(String path) {
        this.path = path;
        this.name = new File(path).getName().replaceFirst("\\.[^.]*$", "");
    }

    public MusicData(Music music) {
        this(music.getMusicPath());
        this.music = music;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    /** The engine's music of the file; null if it cannot be read. */
    public Music getMusic() {
        if (music == null) {
            music = VirtualVideo.createMusic(path);
        }
        return music;
    }
}
