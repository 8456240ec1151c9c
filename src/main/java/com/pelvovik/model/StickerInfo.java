package com.pelvovik.model;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸: a picture on the timeline (ms). rectOriginal is its place in pixels of the parent (the
 * preview container); the pictures shown for it are its lite objects.
 */
public class StickerInfo implements IPip {
    private int id;
    private int styleId;
    private String resourceId;
    private String category;
    private String icon;
    private String path;
    private int start, end;
    private RectF rectOriginal = new RectF();
    private float parentWidth, parentHeight;
    private float disf = 1f;
    private float previewAsp;
    private float angle;
    private final List<MediaObject> liteList = new ArrayList<>();

    @Override
    public Pip getPip() {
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
        if (video != null) {
            for (MediaObject media : liteList) {
                video.removePip(media);
            }
        }
        liteList.clear();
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
        return info;
    }
}
