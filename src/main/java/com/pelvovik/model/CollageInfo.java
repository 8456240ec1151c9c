package com.pelvovik.model;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.pelvovik.utils.Utils;

/**
 * 画中画: a media over the video; its timeline is the media's (seconds on the engine side, ms
 * here). A collage bound to a page (mBindSceneId) follows it.
 */
public class CollageInfo implements IPip {
    private int id;
    public String identifier;
    public String mBindSceneId;
    private MediaObject mediaObject;
    private Object tag;

    public CollageInfo(MediaObject mediaObject, Object tag, String identifier) {
        id = Utils.getId();
        this.mediaObject = mediaObject;
        this.tag = tag;
        this.identifier = identifier != null ? identifier : "collage_" + id;
    }

    @Override
    public Pip getPip() {
        return mediaObject;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMedia(MediaObject media, Object tag) {
        mediaObject = media;
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public int getStart() {
        return Utils.s2ms(mediaObject.getTimelineFrom());
    }

    @Override
    public int getEnd() {
        return Utils.s2ms(mediaObject.getTimelineTo());
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    public void setBindScene(Scene scene) {
        mBindSceneId = scene == null ? null : scene.identifier;
        mediaObject.setBindScene(scene);
    }

    /** Moves the collage by seconds. */
    public void offset(float seconds) {
        mediaObject.setTimelineRange(mediaObject.getTimelineFrom() + seconds, mediaObject.getTimelineTo() + seconds);
    }

    /** Sets the timeline: start in ms, end in seconds. */
    public void updateLineTime(int start, float end) {
        mediaObject.setTimelineRange(Utils.ms2s(start), end);
    }

    /** Spans the media (a still picture, e.g. the watermark) over start (ms) .. end (seconds). */
    public void fixMediaLine(int start, float end) {
        mediaObject.setIntrinsicDuration(end - Utils.ms2s(start));
        updateLineTime(start, end);
    }

    @Override
    public CollageInfo copy() {
        CollageInfo info = new CollageInfo(mediaObject.copy(), tag, identifier);
        info.id = id;
        info.mBindSceneId = mBindSceneId;
        return info;
    }
}
