package com.pelvovik.model;

/**
 * 样式 (sticker or caption style) from the catalogue: its icon, the file to download and, once
 * downloaded, the local copy (mlocalpath) and the picture's size.
 */
public class StyleInfo {
    public int pid;
    public String resourceId;
    public String category;
    public String icon;
    public String name;
    public String file;
    public String mlocalpath;
    public boolean isdownloaded;
    public float disf;
    public float srcWidth, srcHeight;
    private float duration;
    private boolean local;
    private final boolean isSticker, isSetSizeW;

    public StyleInfo(boolean isSticker, boolean isSetSizeW) {
        this.isSticker = isSticker;
        this.isSetSizeW = isSetSizeW;
    }

    public boolean isSticker() {
        return isSticker;
    }

    /** Whether the style fixes its display scale (disf). */
    public boolean isSetSizeW() {
        return isSetSizeW;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /** Seconds of one round of an animated style; 0 = still. */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
