package com.pelvovik.fragment.track.bean;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;

/**
 * 可跟踪的元素 (e.g. a sticker): the tracked box (fractions of the preview), the frames it follows,
 * and laying itself on the video again along them.
 */
public interface ITracker {
    RectF getTrackRectF();

    void setTrackRectF(RectF rectF);

    boolean isEnableTracking();

    void setEnableTracking(boolean enable);

    void clearAllKeyFrame();

    void addFrameRect(float atTime, RectF baseRectF, RectF trackRectF, float dx, float dy);

    void trackerRefresh(VirtualVideo video);
}
