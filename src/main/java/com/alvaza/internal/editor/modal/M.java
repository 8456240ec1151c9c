package com.alvaza.internal.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of every node of the editor graph. The engine kept node data in native slots; here a plain
 * map holds them (slot number to value), so copies and parcels carry every value. Negative slot
 * numbers hold the values this Java side names (path, size, timeline, trim...).
 */
public abstract class M implements Parcelable, Cloneable {
    /** Shared scratch matrix; reset before use. */
    static final Matrix matrix = new Matrix();
    private static final AtomicLong handles = new AtomicLong();

    static final int K_FLAGS = -1, K_PATH = -2, K_START = -3, K_END = -4, K_TRIM_START = -5,
            K_TRIM_END = -6, K_DURATION = -7, K_LIBRARY = -8, K_MIX = -9, K_RENDER_TIME = -10,
            K_CHANNELS = -11, K_MUTE = -12;

    protected HashMap<Integer, Object> slots = new HashMap<>();
    /** Identifies the node; 0 after release. */
    public long m_lNativeHandle = handles.incrementAndGet();
    protected Changes changes = new Changes();

    protected M() {
    }

    protected M(M src) {
        slots.putAll(src.slots);
    }

    /** Bit set of pending changes, committed by applyChanges. */
    public static class Changes {
        private long bits;

        public void markChanged(long bit) {
            bits |= bit;
        }

        public void clearChanged() {
            bits = 0;
        }

        public boolean hasChanged(long bit) {
            return (bits & bit) != 0;
        }
    }

    protected void native_setData(int slot, long value) {
        slots.put(slot, value);
    }

    protected void native_setData(int slot, byte[] value) {
        if (value == null) {
            slots.remove(slot);
        } else {
            slots.put(slot, value);
        }
    }

    protected long native_getLong(int slot) {
        Object v = slots.get(slot);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    protected byte[] native_getByteArray(int slot) {
        Object v = slots.get(slot);
        return v instanceof byte[] ? (byte[]) v : null;
    }

    protected void native_setArrayData(int slot, int index, long value) {
        long[] array = slots.get(slot) instanceof long[] ? (long[]) slots.get(slot) : new long[0];
        long[] grown = new long[Math.max(array.length, index + 1)];
        System.arraycopy(array, 0, grown, 0, array.length);
        array = grown;
        array[index] = value;
        slots.put(slot, array);
    }

    protected void native_removeArrayData(int slot) {
        slots.remove(slot);
    }

    Object get(int slot) {
        return slots.get(slot);
    }

    int getInt(int slot, int def) {
        Object v = slots.get(slot);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    float getFloat(int slot, float def) {
        Object v = slots.get(slot);
        return v instanceof Number ? ((Number) v).floatValue() : def;
    }

    boolean getBool(int slot) {
        return Boolean.TRUE.equals(slots.get(slot));
    }

    void put(int slot, Object value) {
        if (value == null) {
            slots.remove(slot);
        } else {
            slots.put(slot, value instanceof Rect ? new Rect((Rect) value) : value);
        }
        changes.markChanged(1L);
    }

    public void addFlag(long flag) {
        slots.put(K_FLAGS, native_getLong(K_FLAGS) | flag);
    }

    public void removeFlag(long flag) {
        slots.put(K_FLAGS, native_getLong(K_FLAGS) & ~flag);
    }

    public boolean hasFlag(long flag) {
        return (native_getLong(K_FLAGS) & flag) == flag;
    }

    /** 1 video, 2 image, 3 audio; 0 for groups and effects. */
    protected int getMediaKind() {
        return 0;
    }

    public void setLibraryType(int type) {
        put(K_LIBRARY, type);
    }

    public String getPath() {
        return (String) slots.get(K_PATH);
    }

    public void setPath(String path) {
        put(K_PATH, path);
    }

    /** Position on the parent's timeline, in ms. */
    public boolean setTimeRange(int start, int end) {
        put(K_START, start);
        put(K_END, end);
        return true;
    }

    public void setTimeline(int start, int end) {
        setTimeRange(start, end);
    }

    public void setTimelineRange(int start, int end) {
        setTimeRange(start, end);
    }

    public int getStartTime() {
        return getInt(K_START, 0);
    }

    public int getEndTime() {
        return getInt(K_END, getStartTime() + getDuration(true));
    }

    /** The part of the source that plays, in ms. */
    public void setTrimRange(int start, int end) {
        put(K_TRIM_START, start);
        put(K_TRIM_END, end);
    }

    public int getStartTrim() {
        return getInt(K_TRIM_START, 0);
    }

    public int getEndTrim() {
        return getInt(K_TRIM_END, getInt(K_DURATION, 0));
    }

    /** Length of the source, in ms. */
    public void setIntrinsicDuration(int ms) {
        put(K_DURATION, ms);
    }

    public int getIntrinsicDuration() {
        return getInt(K_DURATION, 0);
    }

    public int getDuration() {
        return getDuration(false);
    }

    /**
     * The timeline length when one is set, else the trimmed source length.
     */
    protected int getDuration(boolean ignoreScale) {
        if (slots.containsKey(K_START) && getInt(K_END, 0) > getStartTime()) {
            return getInt(K_END, 0) - getStartTime();
        }
        return Math.max(0, getEndTrim() - getStartTrim());
    }

    public void setMixFactor(int factor) {
        put(K_MIX, factor);
    }

    public int getMixFactor() {
        return getInt(K_MIX, 100);
    }

    public void setRenderTime(long ms) {
        slots.put(K_RENDER_TIME, ms);
    }

    protected long getRenderTime(int index) {
        return native_getLong(K_RENDER_TIME);
    }

    /** Commits pending changes; with newInstance a committed copy is returned. */
    public M applyChanges(boolean newInstance) {
        changes.clearChanged();
        return newInstance ? clone() : this;
    }

    public void release() {
        m_lNativeHandle = 0;
        changes.clearChanged();
    }

    @Override
    public M clone() {
        try {
            M m = (M) super.clone();
            m.slots = new HashMap<>(slots);
            m.changes = new Changes();
            m.m_lNativeHandle = handles.incrementAndGet();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rounds a ratio to two decimals, so near-equal ratios compare equal. */
    static float roundRatio(float ratio) {
        return Math.round(ratio * 100) / 100f;
    }

    /** Bounds of a ratio-shaped picture that covers width x height, centred; may overflow it. */
    static void fitFullscreen(float ratio, int width, int height, Rect bounds) {
        if (ratio > width / (float) height) {
            int pw = Math.round(ratio * height);
            bounds.set((width - pw) / 2, 0, (width - pw) / 2 + pw, height);
        } else {
            int ph = Math.round(width / ratio);
            bounds.set(0, (height - ph) / 2, width, (height - ph) / 2 + ph);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(slots);
    }

    @SuppressWarnings("unchecked")
    protected void readFromParcel(Parcel in) {
        in.readMap(slots, M.class.getClassLoader());
    }
}
