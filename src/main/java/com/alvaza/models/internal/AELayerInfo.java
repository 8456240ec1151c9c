/*
 * Describes one animation layer: its name, reference id, media, type and a list of timelines whose
 * start and end are stored as fractions of the layer duration. The layer's own start and end times
 * come from those timelines. The smallest normalized start and the largest normalized end are each
 * multiplied by the duration. Layers sort by the start of their earliest timeline, which is how
 * the composition info orders its layer list. A copy shares the timeline objects but gets its own
 * copy of the media object.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BelveZaInfo.LayerCallBack;
import com.alvaza.models.BelveZaInfo.LayerInfo;
import com.alvaza.models.BelveZaInfo.LayerType;
import com.alvaza.models.BelveZaInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AELayerInfo implements LayerInfo, Comparable<AELayerInfo> {
    private String name;
    private String refId;
    private float duration;
    private String path;
    private List<TimeLine> timeLines;
    private MediaObject mediaObject;
    private LayerType layerType = LayerType.UNKNOWN;
    private float aspectRatio = 1;
    private LayerCallBack callBack;
    /**
     * Orders timelines by absolute start time only; because Collections.sort is stable, entries
     * with equal starts keep their relative order.
     */
    private static final Comparator<TimeLine> startTimeComparator = new Comparator<TimeLine>() {
        @Override
        public int compare(TimeLine one, TimeLine another) {
            return Float.compare(one.getStartTime(), another.getStartTime());
        }
    };

    /**
     * Timeline with start and end normalized to [0, 1] of the duration.
     */
    public static class TimeLineImpl implements TimeLine {

        /**
         * time 起始时间
         */
        private float normalizedStart;
        /**
         * time 结束时间
         */
        private float normalizedEnd;

        /**
         * timeline 的持续时间
         */
        private float duration;


        /**
         * Converts the stored fraction back to time, e.g. a normalizedEnd of 0.5 with a duration
         * of 8 gives 4.
         */
        @Override
        public float getEndTime() {
            return normalizedEnd * duration;
        }

        @Override
        public float getStartTime() {
            return normalizedStart * duration;
        }


        @Override
        public String toString() {
            return "Timeline{" +
                    "start:" + normalizedStart +
                    "end:" + normalizedEnd +
                    '}';
        }

        /**
         * Two timelines are equal when their absolute start and end times each differ by less than
         * 0.0001. Any TimeLine implementation can match, not only TimeLineImpl.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;


            if (o instanceof TimeLine) {

                final TimeLine second = (TimeLine) o;
                if (!approxEquals(this.getStartTime(), second.getStartTime()))
                    return false;
                if (!approxEquals(this.getEndTime(), second.getEndTime()))
                    return false;
                return true;
            } else
                return super.equals(o);
        }


        public TimeLineImpl(float start, float end, float duration) {
            // Clamps both ends into [0, 1], so a start of -0.2 becomes 0 and an end of 1.5 becomes
            // 1; the duration is stored as given.
            this.normalizedStart = Math.min(1f, Math.max(0f, start));
            this.normalizedEnd = Math.min(1f, Math.max(0f, end));
            this.duration = duration;

        }

        public float getNormalizedEnd() {
            return normalizedEnd;
        }

        public float getNormalizedStart() {
            return normalizedStart;
        }

        boolean approxEquals(float first, float second) {
            return Math.abs(first - second) < 0.0001;
        }
    }

    public AELayerInfo(String pLayerName, String pRefId, float pDuration) {
        name = pLayerName;
        refId = pRefId;
        duration = pDuration;
        timeLines = new ArrayList<TimeLine>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRefId() {
        return refId;
    }


    public BelveZaInfo.LayerCallBack getCallBack() {
        return callBack;
    }

    /**
     * Casts each entry to TimeLineImpl, so every timeline added must be one or a
     * ClassCastException is thrown. The search starts from 0, so an empty list yields 0.
     */
    public float getMaxTimeLineEnd() {
        float max = 0;
        for (final TimeLine timeLine : getTimeLine()) {
            final TimeLineImpl impl = (TimeLineImpl) timeLine;
            if (impl.getNormalizedEnd() > max) max = impl.getNormalizedEnd();
        }
        return max;
    }

    /**
     * Picks the timeline with the smallest start; on equal starts the one ending first wins, e.g.
     * [1,5] and [1,3] give [1,3]. Returns null when there are no timelines.
     */
    public TimeLine getEarliestTimeLine() {
        TimeLine earliestTimeline = null;
        if (timeLines != null && timeLines.size() > 0) {
            earliestTimeline = timeLines.get(0);
            final int length = timeLines.size();
            for (int i = 1; i < length; i++) {
                final TimeLine current = timeLines.get(i);
                if (current.getStartTime() < earliestTimeline.getStartTime()) {
                    earliestTimeline = current;
                } else if (current.getStartTime() == earliestTimeline.getStartTime()) {
                    if (current.getEndTime() < earliestTimeline.getEndTime()) {
                        earliestTimeline = current;
                    }
                }
            }
        }

        return earliestTimeline;
    }

    public List<TimeLine> getSortedTimeLines() {
        // Sorts a copy, so the stored insertion order is left untouched.
        List<TimeLine> sortedList = new ArrayList<TimeLine>(timeLines);
        Collections.sort(sortedList, startTimeComparator);
        return sortedList;
    }

    /**
     * Starts from 1, the largest allowed fraction, so an empty list yields 1. Combined with
     * getMaxTimeLineEnd returning 0, a layer with no timelines reports a start equal to its
     * duration and an end of 0.
     */
    public float getMinTimeLineStart() {
        float min = 1;
        for (final TimeLine timeLine : getTimeLine()) {
            final TimeLineImpl impl = (TimeLineImpl) timeLine;
            if (impl.getNormalizedStart() < min) min = impl.getNormalizedStart();
        }
        return min;
    }

    /**
     * Tests every pair for strict overlap, so shared endpoints do not count: for [0,2] and [2,4],
     * 0 < 4 holds but 2 > 2 does not. Pairs equal under equals are skipped, so duplicate timelines
     * are not reported as overlapping.
     */
    public boolean hasOverlappingTimeLines() {
        boolean bOverlapped = false;
        for (final TimeLine timeline : timeLines) {
            for (final TimeLine otherTimeLine : timeLines) {
                if (otherTimeLine.equals(timeline)) continue;
                final boolean before = timeline.getStartTime() < otherTimeLine.getEndTime();
                final boolean after = timeline.getEndTime() > otherTimeLine.getStartTime();
                if (before && after) {
                    bOverlapped = true;
                    break;
                }
            }
            if (bOverlapped) break;
        }
        return bOverlapped;
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public float getEndTime() {
        // E.g. fractions ending at 0.4 and 0.75 with a duration of 10 give 7.5.
        return getMaxTimeLineEnd() * duration;
    }

    @Override
    public LayerType getLayerType() {
        return layerType;
    }


    @Override
    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public float getStartTime() {
        return getMinTimeLineStart() * duration;
    }

    @Override
    public List<TimeLine> getTimeLine() {
        return timeLines;
    }

    @Override
    public void setCallBack(LayerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public LayerInfo setLayerType(LayerType pLayerType) {
        layerType = pLayerType;
        return this;
    }

    @Override
    public void setMediaObject(MediaObject pMediaObject) {
        mediaObject = pMediaObject;
    }

    @Override
    public void setPath(String pPath) {
        path = pPath;
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{" + "hash='" + this.hashCode() + '\'' +
                ", name='" + name + '\'' +
                ", refId='" + refId + '\'' +
                ", mDuration=" + duration +
                ", path='" + path + '\'' +
                ", mLayerType=" + layerType +
                ", mMediaObject=" + mediaObject +
                ", mAspectRatio=" + aspectRatio +
                " " +
                ",line=" + getStartTime() +
                " <>" + getEndTime() +
                '}';
    }

    /**
     * Width over height of the given bounds, e.g. 1920 by 1080 gives about 1.78; null resets the
     * ratio to 1. A zero height gives an infinite or NaN ratio under float division.
     */
    public void updateAspectRatio(RectF size) {
        if (size != null) {
            aspectRatio = size.width() / size.height();
        } else {
            aspectRatio = 1;
        }
    }

    /**
     * Compares only the starts of the two earliest timelines. A layer with no timelines compares
     * equal to every other, and equal starts return 0 whatever the end times.
     */
    @Override
    public int compareTo(AELayerInfo pAELayerInfo) {
        TimeLine curr = getEarliestTimeLine();
        TimeLine other = pAELayerInfo.getEarliestTimeLine();
        if (curr == null || other == null)
            return 0;

        if (curr.getStartTime() < other.getStartTime()) {
            return -1;
        } else if (curr.getStartTime() == other.getStartTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public AELayerInfo copy() {
        return new AELayerInfo(this);
    }

    public void addTimeLine(TimeLine timeLine) {
        this.timeLines.add(timeLine);
    }

    /**
     * Copies the list but not the TimeLine objects in it, so both layers share timeline instances
     * while additions to one list leave the other alone. The callback is not carried over.
     */
    private AELayerInfo(AELayerInfo pAELayerInfo) {
        name = pAELayerInfo.name;
        refId = pAELayerInfo.refId;
        duration = pAELayerInfo.duration;
        layerType = pAELayerInfo.layerType;
        path = pAELayerInfo.path;
        if (pAELayerInfo.mediaObject != null) {
            mediaObject = pAELayerInfo.mediaObject.copy();
        }
        timeLines = new ArrayList<TimeLine>();
        if (pAELayerInfo.timeLines != null) {
            timeLines.addAll(pAELayerInfo.timeLines);
        }
        aspectRatio = pAELayerInfo.aspectRatio;
    }
}
