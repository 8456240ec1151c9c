/*
 * Holds one sound file's placement in a mix, in seconds. The public constructor probes the file
 * and refuses one without sound; the package constructor accepts it with length 0. Trim range and
 * speed give getDuration, which in turn fills in getTimelineEnd when no end is set. Setters clamp
 * their input rather than reject it, and the parcel constructor must read fields in the order
 * writeToParcel writes them.
 */
package com.alvaza;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.MediaProbe;

/**
 * A sound file on the timeline (seconds): its trim range plays at its speed from its timeline
 * start, at its level (0..100), faded in and out. It can travel in an intent (Parcelable).
 */
public class Music implements android.os.Parcelable {
    private final String path;
    private final float intrinsicDuration;
    private float trimStart, trimEnd;
    private float timelineStart, timelineEnd;
    private int mixFactor = 100;
    private float speed = 1f;
    private boolean keepPitch = true;
    private float fadeIn, fadeOut;
    private boolean enableRepeat;

    /**
     * The check follows this(...), which must come first; it throws when the probe found no audio
     * track or no positive length.
     */
    public Music(String path) throws InvalidArgumentException {
        this(path, MediaProbe.probe(path));
        if (intrinsicDuration <= 0) {
            throw new InvalidArgumentException("Not a sound file: " + path);
        }
    }

    Music(String path, MediaProbe.Info info) {
        this.path = path;
        // Example: durationMs 95500 gives 95.5 s; a missing probe result or no audio gives 0.
        intrinsicDuration = info == null || !info.hasAudio ? 0 : info.durationMs / 1000f;
        // Untrimmed by default: the whole file plays.
        trimEnd = intrinsicDuration;
    }

    public String getMusicPath() {
        return path;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    /** Playing length: the trim range at speed. */
    public float getDuration() {
        // Example: trim 10..40 at speed 2 plays 15 s; a trim end before its start gives 0.
        return Math.max(0, trimEnd - trimStart) / speed;
    }

    public void setTimeRange(float start, float end) {
        // Start is raised to 0 and end lowered to the file length; end is not compared with start,
        // getDuration absorbs that.
        trimStart = Math.max(0, start);
        trimEnd = Math.min(end, intrinsicDuration);
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /** Where it plays on the timeline; an end at or before the start plays it once from there. */
    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        // Example: start 5, no end set, 15 s duration gives 20.
        return timelineEnd > timelineStart ? timelineEnd : timelineStart + getDuration();
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int factor) {
        // Negative levels become 0.
        mixFactor = Math.max(0, factor);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Keeps the current keepPitch setting.
        setSpeed(speed, keepPitch);
    }

    /** keepPitch keeps the voice's pitch when the speed changes. */
    public void setSpeed(float speed, boolean keepPitch) {
        // A speed of zero or below is ignored, leaving the previous one, while keepPitch is still
        // stored.
        if (speed > 0) {
            this.speed = speed;
        }
        this.keepPitch = keepPitch;
    }

    public void setFadeInOut(float fadeIn, float fadeOut) {
        this.fadeIn = Math.max(0, fadeIn);
        this.fadeOut = Math.max(0, fadeOut);
    }

    public float getFadeIn() {
        return fadeIn;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    /** A repeating music plays over the whole video. */
    public void setEnableRepeat(boolean enable) {
        enableRepeat = enable;
    }

    public boolean isEnableRepeat() {
        return enableRepeat;
    }

    /**
     * Order and types must mirror writeToParcel exactly; booleans travel as 1 or 0.
     */
    private Music(android.os.Parcel in) {
        path = in.readString();
        intrinsicDuration = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        mixFactor = in.readInt();
        speed = in.readFloat();
        keepPitch = in.readInt() == 1;
        fadeIn = in.readFloat();
        fadeOut = in.readFloat();
        enableRepeat = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeFloat(intrinsicDuration);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeInt(mixFactor);
        dest.writeFloat(speed);
        dest.writeInt(keepPitch ? 1 : 0);
        dest.writeFloat(fadeIn);
        dest.writeFloat(fadeOut);
        dest.writeInt(enableRepeat ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel to rebuild a Music from the written fields.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(android.os.Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
