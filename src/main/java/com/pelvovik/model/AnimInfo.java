/*
 * A mutable animation model. Its setters fill in the catalogue code, the type, the length, the
 * engine id and flag, the paint mode and the downloaded state after construction. IRect is an
 * immutable keyframe. copy builds a new AnimInfo with the same values and a new keyframe list that
 * holds the same IRect objects.
 */
package com.pelvovik.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画: an entry, exit or loop animation of a caption, sticker or media. Downloaded ones carry
 * keyframes (IRect: time in seconds and the four corners in a 1280x1280 space).
 */
public class AnimInfo {
    private final String name;
    private String path;
    private final String icon;
    private int code;
    private int animType;
    /**
     * One second until setAnimDuration changes it.
     */
    private float animDuration = 1f;
    private int animId;
    /**
     * Set only together with animId through setAnimId.
     */
    private boolean kok;
    private boolean paintMode;
    private boolean downloaded;
    /**
     * Returned live by getList, so keyframes are added to this list directly.
     */
    private final List<IRect> list = new ArrayList<>();

    public AnimInfo(String name, String path, String icon) {
        this.name = name;
        this.path = path;
        this.icon = icon;
    }

    /**
     * The time and the four points are fixed when it is built, but the PointF objects are shared
     * with the caller.
     */
    public static class IRect {
        private final float time;
        private final PointF plt, prt, plb, prb;

        public IRect(float time, PointF plt, PointF prt, PointF plb, PointF prb) {
            this.time = time;
            this.plt = plt;
            this.prt = prt;
            this.plb = plb;
            this.prb = prb;
        }

        public float getTime() {
            return time;
        }

        public PointF getPlt() {
            return plt;
        }

        public PointF getPrt() {
            return prt;
        }

        public PointF getPlb() {
            return plb;
        }

        public PointF getPrb() {
            return prb;
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /** Seconds. */
    public float getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(float animDuration) {
        this.animDuration = animDuration;
    }

    public int getAnimId() {
        return animId;
    }

    /**
     * The id and its flag are always set together, so a new id also replaces the flag.
     */
    public void setAnimId(int animId, boolean kok) {
        this.animId = animId;
        this.kok = kok;
    }

    public boolean isKok() {
        return kok;
    }

    public boolean isPaintMode() {
        return paintMode;
    }

    public void setPaintMode(boolean paintMode) {
        this.paintMode = paintMode;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public List<IRect> getList() {
        return list;
    }

    /**
     * The name, path and icon go through the constructor, and every other field is copied one by
     * one.
     */
    public AnimInfo copy() {
        AnimInfo info = new AnimInfo(name, path, icon);
        info.code = code;
        info.animType = animType;
        info.animDuration = animDuration;
        info.animId = animId;
        info.kok = kok;
        info.paintMode = paintMode;
        info.downloaded = downloaded;
        // Shallow copy: a new list holding the same keyframe objects, so adding keyframes to one
        // list does not affect the other.
        info.list.addAll(list);
        return info;
    }
}
