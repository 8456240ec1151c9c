/*
 * Holds the record of one media: a fixed source path, a trim window, a mix level, the linked
 * SrcMedia, an untyped pack of engine objects and three animation slots. The trim window is copied
 * in through resetTrim, from either an engine MediaObject or a SrcMedia. Instances come only from
 * createVideoOb, because the constructor is private.
 */
package com.pelvovik.model;

import com.alvaza.models.MediaObject;

/**
 * 素材记录 kept as a media's tag: its source, trim (seconds), level and animations.
 */
public class VideoOb {
    private final String path;
    private float trimStart, trimEnd;
    /**
     * Starts at 100; setMixFactor stores any value without a range check.
     */
    private int mixFactor = 100;
    private SrcMedia srcMedia;
    /**
     * Typed as Object, so this class does not depend on the engine's classes for it.
     */
    private Object videoObjectPack;
    private AnimInfo inAnimInfo, outAnimInfo, groupAnimInfo;

    private VideoOb(String path) {
        this.path = path;
    }

    public static VideoOb createVideoOb(String path) {
        return new VideoOb(path);
    }

    public String getPath() {
        return path;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * Overwrites both ends of any earlier trim with the media's values. The SrcMedia overload
     * below does the same, so the trim always mirrors whichever source was passed last.
     */
    public void resetTrim(MediaObject media) {
        trimStart = media.getTrimStart();
        trimEnd = media.getTrimEnd();
    }

    public void resetTrim(SrcMedia media) {
        trimStart = media.getTrimStart();
        trimEnd = media.getTrimEnd();
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public SrcMedia getSrcMedia() {
        return srcMedia;
    }

    public void setSrcMedia(SrcMedia srcMedia) {
        this.srcMedia = srcMedia;
    }

    /** The engine objects built for the media; null drops them so they are built again. */
    public void setVideoObjectPack(Object pack) {
        videoObjectPack = pack;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

}
