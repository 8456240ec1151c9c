package com.alvaza.models.internal;

import android.content.Context;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;

import java.util.ArrayList;
import java.util.List;

import belveza.TimelineEntry;

/**
 * An AE template placed on the timeline: from startTime (seconds) it plays the template from its
 * trim start (offset) to its trim end. Building gives it one group per editable layer, the sound
 * of its videos and the entries its resource provider serves.
 */
public class BelveZaTrack extends BelveZa {
    public final BelveZaInfo info;
    public final BelveZaInfoImpl fragmentInfo;
    /** The template may be sped up to fit its media. */
    public boolean speedAdjust;
    private float startTime;
    private boolean audioMuted, needsRender, startAtZero, finished, repeat, visible = true;
    private float fadeStart, fadeEnd = 1f;
    private float position;
    private final List<MGroup> groups = new ArrayList<>();
    private final List<AudioObject> audios = new ArrayList<>();
    private final List<TimelineEntry> entries = new ArrayList<>();
    private final List<TimelineEntry> imageEntries = new ArrayList<>();
    private final FolderSettings folderSettings = new FolderSettings();

    public BelveZaTrack(BelveZaInfoImpl info) {
        super(info);
        this.info = info;
        this.fragmentInfo = info;
    }

    /** Where the template's own images are. */
    public class FolderSettings {
        public String getFolder() {
            return fragmentInfo.getImagesFolder();
        }
    }

    /** Readies the track for a build; limit caps the size of decoded pictures. */
    public void prepare(Context context, boolean limit) {
        clearLayers();
        finished = false;
    }

    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    public float getStartTime() {
        return startTime;
    }

    /** Trim start within the template, seconds. */
    public float getOffset() {
        return fragmentInfo.getTrimStart();
    }

    /** Trim end within the template (its length when not trimmed), seconds. */
    public float getEnd() {
        float end = fragmentInfo.getTrimEnd();
        return end > getOffset() ? end : fragmentInfo.getDuration();
    }

    public float getDuration() {
        return getEnd() - getOffset();
    }

    public float getTotalDuration() {
        return fragmentInfo.getDuration();
    }

    public float getEndTime() {
        return startTime + getDuration();
    }

    public boolean isAudioMuted() {
        return audioMuted;
    }

    public void setAudioMuted(boolean muted) {
        audioMuted = muted;
    }

    public void addAudio(AudioObject audio) {
        audios.add(audio);
    }

    public List<AudioObject> getAudios() {
        return audios;
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    /** A camera track shows one group: the camera's. */
    public void setGroup(MGroup group) {
        groups.clear();
        groups.add(group);
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public void clearLayers() {
        groups.clear();
        audios.clear();
        entries.clear();
        imageEntries.clear();
    }

    public List<TimelineEntry> getEntries() {
        return entries;
    }

    public List<TimelineEntry> getImageEntries() {
        return imageEntries;
    }

    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public FolderSettings getFolderSettings() {
        return folderSettings;
    }

    /** Fades in from fadeStart to fadeEnd, as fractions of the track. */
    public void setFadeRange(float start, float end) {
        fadeStart = start;
        fadeEnd = end;
    }

    public float getFadeEnd() {
        return fadeEnd;
    }

    public void setNeedsRender(boolean needsRender) {
        this.needsRender = needsRender;
    }

    public boolean isNeedsRender() {
        return needsRender;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isVisibility() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public void seekTo(float seconds) {
        position = seconds;
    }

    public float getPosition() {
        return position;
    }

    /** Back to the state before prepare, so the provider serves again. */
    public void reset() {
        position = 0;
        if (getResourceHost().getProvider() != null) {
            getResourceHost().getProvider().recycle();
        }
    }

    public void release() {
        reset();
        for (MGroup group : groups) {
            group.release();
        }
        clearLayers();
        getResourceHost().setProvider(null);
    }

    /**
     * Progress (0..1) of a clip of the given length fitted by param at time (seconds). Its fixed
     * head and tail play at speed (an infinite speed plays them at 1), the middle stretches over
     * what is left of the span.
     */
    public static float computeProgress(BelveZaInfo.FlexibleTimeParam param, float duration, float speed, float time) {
        if (duration <= 0) {
            return 0;
        }
        float s = Float.isInfinite(speed) || speed <= 0 ? 1 : speed;
        float t = time * s;
        float tail = duration - param.fixedEnd;
        float middle = param.span - param.fixedStart - tail;
        float clip;
        if (t <= param.fixedStart || middle <= 0) {
            clip = t;
        } else if (t >= param.fixedStart + middle) {
            clip = param.fixedEnd + (t - param.fixedStart - middle);
        } else {
            clip = param.fixedStart + (t - param.fixedStart) / middle * (param.fixedEnd - param.fixedStart);
        }
        return Math.max(0, Math.min(1, clip / duration));
    }
}
