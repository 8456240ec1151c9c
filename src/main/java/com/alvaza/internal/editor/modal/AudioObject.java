/*
 * An audio node. Its constructor sets the path, the source length, a trim that covers the whole
 * source and two channels. The source-enabled switch and the mix-factor points are plain fields,
 * while the channel count goes into the inherited slot map.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Point;

import java.util.List;

/**
 * A sound node: a file played over its trim range at its timeline range, mixed by its factor.
 */
public class AudioObject extends M {
    private boolean sourceEnabled = true;
    private List<Point> mixFactorPoints;

    public AudioObject(String path, int durationMs) {
        setPath(path);
        setIntrinsicDuration(durationMs);
        setTrimRange(0, durationMs);
        setChannels(2);
    }

    @Override
    protected int getMediaKind() {
        // 3 marks audio in M's media-kind numbering (1 video, 2 image).
        return 3;
    }

    public void setSourceEnabled(boolean enabled) {
        sourceEnabled = enabled;
    }

    /**
     * EnhanceVideoEditor.hasAudio counts this node only while this is true.
     */
    public boolean isSourceEnabled() {
        return sourceEnabled;
    }

    public void setChannels(int channels) {
        put(K_CHANNELS, channels);
    }

    public int getChannels() {
        return getInt(K_CHANNELS, 2);
    }

    public void setMixFactorPoints(List<Point> points) {
        mixFactorPoints = points;
    }

    public List<Point> getMixFactorPoints() {
        return mixFactorPoints;
    }
}
