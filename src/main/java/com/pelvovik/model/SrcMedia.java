package com.pelvovik.model;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 原始素材: the source a replaced clip came from (path, speed, curve and trim in seconds), kept to
 * restore it.
 */
public class SrcMedia {
    private final String src;
    private final float speed;
    private final boolean speedHoldPitch;
    private final List<SpeedCurvePoint> curvePoints;
    private float trimStart, trimEnd;

    public SrcMedia(String src, float speed, boolean speedHoldPitch, List<SpeedCurvePoint> curvePoints,
                    float trimStart, float trimEnd) {
        this.src = src;
        this.speed = speed;
        this.speedHoldPitch = speedHoldPitch;
        this.curvePoints = curvePoints == null ? new ArrayList<>() : new ArrayList<>(curvePoints);
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /** Takes the trim the clip's record holds, when it has one. */
    public void setTrimInfo(VideoOb videoOb) {
        if (videoOb != null && videoOb.getTrimEnd() > videoOb.getTrimStart()) {
            trimStart = videoOb.getTrimStart();
            trimEnd = videoOb.getTrimEnd();
        }
    }

    public String getSrc() {
        return src;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public List<SpeedCurvePoint> getCurvePoints() {
        return curvePoints;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }
}
