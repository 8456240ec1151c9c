/*
 * Models one particle emitter pip: it pairs a settings object with a rendering effect, follows the
 * emitter while it emits, and can record that movement for replay. While emitting with points
 * history on, each call to setEmitPosition appends a timestamp and a copy of the point to two
 * parallel lists. recordHistory then flattens those lists into a float array, and also stores the
 * duration when history is on. The timeline is held here in seconds and passed to the effect in
 * milliseconds. Parceling carries only the settings, timeline and recorded arrays, so
 * recordHistory must run before parceling for the movement to survive it.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;

/**
 * A particle emitter laid over the video as a pip: its config, where it emits over time (the
 * recorded history replays it) and its timeline (seconds).
 */
public class Particle implements Pip, Parcelable {
    private ParticleEffect effect = new ParticleEffect();
    private ParticleConfig config = new ParticleConfig();
    private boolean emit, history, pointsHistory;
    private PointF emitPosition;
    private float timelineStart, timelineEnd, actualDuration;
    /**
     * -1 means emitting has never started; enableEmit stamps it once and nothing resets it, so
     * times from every later stroke count from that first start.
     */
    private long emitStart = -1;
    /** Emit positions as (ms from the start, x, y) triples. */
    private final ArrayList<PointF> points = new ArrayList<>();
    /**
     * Milliseconds since emitStart for each entry in points; both lists are appended together, so
     * they always have the same length.
     */
    private final ArrayList<Long> times = new ArrayList<>();
    /**
     * Both arrays stay null until recordHistory runs.
     */
    private float[] historyData, historyPointsData;

    public Particle() {
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    public ParticleConfig getConfig() {
        return config;
    }

    public void setConfig(ParticleConfig config) {
        this.config = config == null ? new ParticleConfig() : config;
    }

    /** Emitting while drawn (the finger is down). */
    public void enableEmit(boolean emit) {
        this.emit = emit;
        // Only the first switch-on stamps the start; turning emit off and on again keeps the
        // earlier start.
        if (emit && emitStart < 0) {
            emitStart = System.currentTimeMillis();
        }
    }

    public void enableHistory(boolean enable) {
        history = enable;
    }

    public void enablePointsHistory(boolean enable) {
        pointsHistory = enable;
    }

    /** Moves the emitter; with points history on the move is kept. */
    public void setEmitPosition(PointF position) {
        emitPosition = position == null ? null : new PointF(position.x, position.y);
        // A move is recorded only when emit and points history are both on and the point is
        // non-null; the position itself updates regardless.
        if (emit && pointsHistory && position != null) {
            times.add(System.currentTimeMillis() - emitStart);
            points.add(new PointF(position.x, position.y));
        }
    }

    /** Keeps what was emitted so far so it can be replayed (copies carry it). */
    public void recordHistory() {
        // With history on this holds one value, the duration in ms, else it is empty. Points are
        // packed as triples: moves at 0 ms (0.1, 0.2) and 250 ms (0.3, 0.4) give [0, 0.1, 0.2,
        // 250, 0.3, 0.4].
        historyData = history ? new float[]{Math.max(0, getDuration())} : new float[0];
        historyPointsData = new float[points.size() * 3];
        for (int i = 0; i < points.size(); i++) {
            historyPointsData[i * 3] = times.get(i);
            historyPointsData[i * 3 + 1] = points.get(i).x;
            historyPointsData[i * 3 + 2] = points.get(i).y;
        }
    }

    public float[] getHistoryData() {
        return historyData;
    }

    public float[] getHistoryPointsData() {
        return historyPointsData;
    }

    /** How long it emitted, in ms (from the first to the last recorded move). */
    public int getDuration() {
        // The last recorded time counts from emitStart, so a first move 100 ms after emitting
        // began and a last one at 600 ms give 600, not 500; with nothing recorded it is 0.
        return times.isEmpty() ? 0 : (int) (long) times.get(times.size() - 1);
    }

    public void setActualDuration(float seconds) {
        actualDuration = seconds;
    }

    public void setTimeline(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
        // The effect takes rounded milliseconds, so a timeline of 2.5 s to 4 s reaches it as 2500
        // to 4000.
        effect.setTimeline(Math.round(start * 1000), Math.round(end * 1000));
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /** The emitter's gravity or centre point (fractions of the picture). */
    public PointF getGravityOrCenterPoint() {
        // Returns a fresh point so callers cannot move the stored one, and falls back to the
        // config's centre when no position was ever set.
        return emitPosition != null ? new PointF(emitPosition.x, emitPosition.y) : config.getCenter();
    }

    public void refresh() {
        effect.markDirty();
    }

    public void recycle() {
        effect.release();
    }

    public Particle copy() {
        // The copy gets its own new effect and starts not emitting, with no start stamp; the
        // history arrays and emitPosition are the same objects, not clones.
        Particle p = new Particle();
        p.config = config.copy();
        p.emitPosition = emitPosition;
        p.history = history;
        p.pointsHistory = pointsHistory;
        p.times.addAll(times);
        p.points.addAll(points);
        p.historyData = historyData;
        p.historyPointsData = historyPointsData;
        p.actualDuration = actualDuration;
        // Going through setTimeline also pushes the timeline into the copy's new effect.
        p.setTimeline(timelineStart, timelineEnd);
        return p;
    }

    @Override
    public VisualM getInsertAtImp() {
        // Hands out the effect only once it is attached to an editor.
        return effect.getEditor() == null ? null : effect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly. Emit state, position and the raw
        // point lists are not written, so only the recorded arrays travel.
        dest.writeParcelable(config, flags);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeFloat(actualDuration);
        dest.writeFloatArray(historyData);
        dest.writeFloatArray(historyPointsData);
    }

    public static final Creator<Particle> CREATOR = new Creator<Particle>() {
        @Override
        public Particle createFromParcel(Parcel in) {
            Particle p = new Particle();
            p.config = in.readParcelable(ParticleConfig.class.getClassLoader());
            // Java evaluates arguments left to right, so start is read before end, matching the
            // write order.
            p.setTimeline(in.readFloat(), in.readFloat());
            p.actualDuration = in.readFloat();
            p.historyData = in.createFloatArray();
            p.historyPointsData = in.createFloatArray();
            return p;
        }

        @Override
        public Particle[] newArray(int size) {
            return new Particle[size];
        }
    };
}
