/*
 * Video picture node that, on top of the picture settings it inherits, carries how its sound is
 * played: an audio type, a 0..100 scale, mix-factor points, mute and keep-audio. The copy
 * constructor and clone carry over the audio settings but start the cloned, shared, primary and
 * force-software-decoder flags from their defaults.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;

import java.util.List;

/**
 * A video picture node. Its sound is played through it when audio type is 2.
 */
public class VideoObject extends ImageObject {
    private boolean cloned, shared, primary = true, forceSWDecoder, keepAudio;
    private int audioType, audioScale = 100;
    private List<Point> mixFactorPoints;

    /**
     * The whole clip plays at first: the trim range starts as 0..durationMs.
     */
    public VideoObject(String path, int width, int height, int durationMs) {
        super(path, 0, width, height);
        setIntrinsicDuration(durationMs);
        setTrimRange(0, durationMs);
    }

    /**
     * mixFactorPoints is the source's list itself, not a copy; cloned, shared, primary and
     * forceSWDecoder are not copied, so primary is true again in the copy.
     */
    public VideoObject(VideoObject src) {
        super(src);
        audioType = src.audioType;
        audioScale = src.audioScale;
        mixFactorPoints = src.mixFactorPoints;
        keepAudio = src.keepAudio;
    }

    @Override
    public M clone() {
        return new VideoObject(this);
    }

    /**
     * Kind 1 makes isStill (kind 2) false and keeps isReady from counting the node ready without a
     * path or slot-0 data.
     */
    @Override
    protected int getMediaKind() {
        return 1;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public int getAudioType() {
        return audioType;
    }

    /** Level (0..100) the sound's own mix factor is scaled by. */
    public void setAudioScale(int scale) {
        audioScale = scale;
    }

    public int getAudioScale() {
        return audioScale;
    }

    public void setCloned(boolean cloned) {
        this.cloned = cloned;
    }

    public boolean isCloned() {
        return cloned;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * Mute is kept in the property map under K_MUTE rather than in a field, unlike the other audio
     * settings.
     */
    public void setMute(boolean mute) {
        put(K_MUTE, mute);
    }

    public boolean isMute() {
        return getBool(K_MUTE);
    }

    public void setMixFactorPoints(List<Point> points) {
        mixFactorPoints = points;
    }

    public List<Point> getMixFactorPoints() {
        return mixFactorPoints;
    }

    public void setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
    }

    public void setKeepAudio(boolean keepAudio) {
        this.keepAudio = keepAudio;
    }
}
