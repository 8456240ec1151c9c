/*
 * Models one sticker overlay: its picture path, timeline span in ms, its rectangle in the parent
 * container's pixels with that parent's size, and the engine media objects (the lite list) that
 * draw it. As an IPip it reports the first lite object as its engine overlay. As an ITracker it
 * collects motion-tracking frames, and trackerRefresh turns them into engine keyframes and re-adds
 * every lite object to the video. setParent must be given a positive width before tracked frames
 * can become keyframes.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸: a picture on the timeline (ms). rectOriginal is its place in pixels of the parent (the
 * preview container); the pictures shown for it are its lite objects.
 */
public class StickerInfo implements IPip, ITracker {
    private int id;
    private int styleId;
    private String resourceId;
    private String category;
    private String icon;
    private String path;
    private int start, end;
    /**
     * The rect passed to setRectOriginal is copied, so later changes to the caller's object do not
     * move the sticker.
     */
    private RectF rectOriginal = new RectF();
    /**
     * Pixel size of the parent the rect was measured in; trackerRefresh divides by these to get
     * fractions, e.g. left 270 in a 1080-wide parent becomes 0.25.
     */
    private float parentWidth, parentHeight;
    private float disf = 1f;
    private float previewAsp;
    private float angle;
    /**
     * Engine media drawing this sticker; the methods below add them to and remove them from the
     * video, and copy does not carry them over.
     */
    private final List<MediaObject> liteList = new ArrayList<>();
    /** 运动跟踪: the box followed (fractions of the parent) and the frames it was found in */
    private RectF trackRectF;
    private boolean enableTracking;
    /**
     * Filled by addFrameRect in call order and emptied by clearAllKeyFrame; trackerRefresh turns
     * them into keyframes in that same order.
     */
    private final List<ITrackFrameParam> trackFrames = new ArrayList<>();

    @Override
    public Pip getPip() {
        // With no lite objects this is null, and IPip's getInsertAtImp then returns null.
        return liteList.isEmpty() ? null : liteList.get(0);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category, String icon) {
        this.category = category;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    /** The picture shown. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setTimelineRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public void offset(int ms) {
        // Shifts both ends equally, e.g. 2000..5000 with ms 1000 becomes 3000..6000.
        setTimelineRange(start + ms, end + ms);
    }

    public RectF getRectOriginal() {
        return rectOriginal;
    }

    public void setRectOriginal(RectF rect) {
        rectOriginal = new RectF(rect);
    }

    public void setParent(float width, float height) {
        parentWidth = width;
        parentHeight = height;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    /** Display scale. */
    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public void setPreviewAsp(float asp) {
        previewAsp = asp;
    }

    public float getAngle() {
        return angle;
    }

    public List<MediaObject> getLiteList() {
        return liteList;
    }

    /** Takes the sticker's pictures off the video. */
    public void removeListLiteObject(VirtualVideo video) {
        // A null video skips the removal, but the list is still emptied, so the objects are
        // dropped either way.
        if (video != null) {
            for (MediaObject media : liteList) {
                video.removePip(media);
            }
        }
        liteList.clear();
    }

    @Override
    public RectF getTrackRectF() {
        return trackRectF;
    }

    @Override
    public void setTrackRectF(RectF rectF) {
        trackRectF = rectF;
    }

    @Override
    public boolean isEnableTracking() {
        return enableTracking;
    }

    @Override
    public void setEnableTracking(boolean enable) {
        enableTracking = enable;
    }

    @Override
    public void clearAllKeyFrame() {
        trackFrames.clear();
    }

    @Override
    public void addFrameRect(float atTime, RectF baseRectF, RectF trackRectF, float dx, float dy) {
        trackFrames.add(new ITrackFrameParam(atTime, baseRectF, trackRectF, dx, dy));
    }

    /** Lays the pictures on the video again, moving with the tracked frames (key frames) when tracking. */
    @Override
    public void trackerRefresh(VirtualVideo video) {
        List<AnimationObject> keys = new ArrayList<>();
        // Frames are used only when tracking is enabled and the parent width is positive;
        // otherwise the loop runs over an empty list and no keyframes are made.
        for (ITrackFrameParam frame : enableTracking && parentWidth > 0 ? trackFrames : new ArrayList<ITrackFrameParam>()) {
            RectF r = frame.baseRectF;
            // Each tracked base rectangle becomes fractions of the parent, e.g. (270, 480, 810,
            // 960) in a 1080x1920 parent gives 0.25, 0.25, 0.75, 0.5.
            float l = r.left / parentWidth, t = r.top / parentHeight, ri = r.right / parentWidth, b = r.bottom / parentHeight;
            // start is divided by 1000 to match atTime's seconds, making each time relative to the
            // sticker's own start, and earlier times clamp to 0; e.g. start 2000 with a frame at
            // 3.5 gives 1.5. The four points are the top-left, top-right, bottom-left and
            // bottom-right corners.
            keys.add(new AnimationObject().setAtTime(Math.max(0, frame.atTime - start / 1000f))
                    .setShowPointFs(new PointF(l, t), new PointF(ri, t), new PointF(l, b), new PointF(ri, b)));
        }
        // Each lite object is taken off the video, given the new keyframe list (null when there
        // are none) and added back.
        for (MediaObject media : liteList) {
            video.removePip(media);
            media.setAnimationList_2(keys.isEmpty() ? null : keys);
            video.addPIPMediaObject(media);
        }
    }

    @Override
    public StickerInfo copy() {
        StickerInfo info = new StickerInfo();
        info.id = id;
        info.styleId = styleId;
        info.resourceId = resourceId;
        info.category = category;
        info.icon = icon;
        info.path = path;
        info.start = start;
        info.end = end;
        info.rectOriginal = new RectF(rectOriginal);
        info.parentWidth = parentWidth;
        info.parentHeight = parentHeight;
        info.disf = disf;
        info.previewAsp = previewAsp;
        info.angle = angle;
        info.enableTracking = enableTracking;
        info.trackRectF = trackRectF == null ? null : new RectF(trackRectF);
        info.trackFrames.addAll(trackFrames);
        return info;
    }
}
