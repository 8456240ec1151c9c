package com.alvaza.models.internal;

/**
 * Settings of the main video every build reads: canvas colour and the sound levels (0..100) of
 * the media's own sound and of the music.
 */
public class BackgroundConfig {
    private Integer color;
    private int originalMixFactor = 100;
    private int musicMixFactor = 100;

    public boolean hasColor() {
        return color != null;
    }

    public int getColor() {
        return color == null ? 0 : color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOriginalMixFactor() {
        return originalMixFactor;
    }

    public void setOriginalMixFactor(int factor) {
        originalMixFactor = factor;
    }

    public int getMusicMixFactor() {
        return musicMixFactor;
    }

    public void setMusicMixFactor(int factor) {
        musicMixFactor = factor;
    }
}
