/*
 * Describes one music or dubbing track: a file path, a timeline span and trim window in ms, a mix
 * level, and optionally a TTS item. The engine Music object is created lazily from path and then
 * holds the mix level, so getMixFactor and setMixFactor keep it and the local field in step. copy
 * carries the level over but not the Music, so a copy builds its own on first getMusic.
 */
package com.pelvovik.model;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.pelvovik.model.tts.TTSItem;

/**
 * 音乐/配音: a sound on the timeline. Timeline and trim times are ms; 0..0 means the whole
 * timeline / the whole file.
 */
public class SoundInfo {
    private int id;
    private String name;
    private String path;
    private int start, end;
    private int trimStart, trimEnd;
    /**
     * Full level by default; used until a Music exists, then pushed into it.
     */
    private int mixFactor = 100;
    private Music music;
    private TTSItem ttsItem;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setLineTime(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setTrimTime(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }

    /** Level 0..100 (the music's own when it has one). */
    public int getMixFactor() {
        return music != null ? music.getMixFactor() : mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        // The field is updated as well, so if music is later cleared with setMusic(null),
        // getMixFactor still returns this value.
        if (music != null) {
            music.setMixFactor(mixFactor);
        }
    }

    /** The engine music of the file, made on first use. */
    public Music getMusic() {
        // No Music is made for a null or empty path, so null is returned then; a new Music takes
        // the current mix level.
        if (music == null && !TextUtils.isEmpty(path)) {
            music = VirtualVideo.createMusic(path);
            music.setMixFactor(mixFactor);
        }
        return music;
    }

    public void setMusic(Music music) {
        // The reverse direction: a supplied Music's level overwrites the stored one, while null
        // only drops the cached object and keeps the level.
        this.music = music;
        if (music != null) {
            mixFactor = music.getMixFactor();
        }
    }

    /** Seconds: the trimmed part, else the file's length. */
    public float getDuration() {
        // E.g. trim 1500..4000 gives 2.5 s. A window where trimEnd is not after trimStart,
        // including 0..0, falls through to the file length.
        if (trimEnd > trimStart) {
            return (trimEnd - trimStart) / 1000f;
        }
        // The engine result is clamped at 0, so a negative value reads as zero length.
        return TextUtils.isEmpty(path) ? 0 : Math.max(0, VirtualVideo.getMediaInfo(path, null));
    }

    public TTSItem getTTSItem() {
        return ttsItem;
    }

    public void updateTTS(TTSItem item) {
        ttsItem = item;
    }

    /**
     * The Music is not copied: the copy gets the live mix level as a plain value and creates its
     * own Music from path when first asked. The TTS item is shared.
     */
    public SoundInfo copy() {
        SoundInfo info = new SoundInfo();
        info.id = id;
        info.name = name;
        info.path = path;
        info.start = start;
        info.end = end;
        info.trimStart = trimStart;
        info.trimEnd = trimEnd;
        info.mixFactor = getMixFactor();
        info.ttsItem = ttsItem;
        return info;
    }
}
