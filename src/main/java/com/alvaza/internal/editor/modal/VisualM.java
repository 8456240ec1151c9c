/*
 * Base for nodes that are drawn. Most settings (size, show, clip and crop rects, angle, flags,
 * position) go into the inherited property map under the K_ keys, while key frames and filters are
 * plain fields. setKeyFrames and markDirty flag change bit 1, and filter updates flag bit 2. The
 * editor field links the node to the graph it sits in; insertAt moves the node through it and does
 * nothing while it is null.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node that is seen: size, show and clip rects, angle, filters and key frames, and its place in
 * the editor graph.
 */
public abstract class VisualM extends M {
    /**
     * Property-map keys; each setting needs its own key, since two settings sharing one would
     * overwrite each other.
     */
    static final int K_WIDTH = -20, K_HEIGHT = -21, K_ANIMATION = -22, K_FIT = -23, K_SHOW = -24,
            K_SHOW_END = -25, K_SHOW_F = -26, K_SHOW_F_END = -27, K_CLIP = -28, K_CROP = -29,
            K_ANGLE = -30, K_LAYER = -31, K_FIRST = -32, K_REFRESH = -33, K_REAL_TIME = -34,
            K_TRANSPARENT = -35, K_MIRROR = -36, K_FLIP_H = -37, K_FLIP_V = -38, K_POS_X = -39,
            K_POS_Y = -40, K_VISIBLE = -41, K_REPEAT = -42, K_DISPLAY_W = -43, K_DISPLAY_H = -44;

    /** Filter or effect settings handed to the renderer. */
    public static class EffectInfo {
        public int type;
        /** A resource file (lookup table, shader), or null. */
        public String resource;
        public final Map<String, float[]> params = new HashMap<>();
    }

    public static class EffectConfig extends EffectInfo {
        public int effectId;
        public int styleId;
        /** Seconds from the start of the effect, for key-framed configs. */
        public float atTime;

        public EffectConfig setStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /**
         * Varargs form: setParam("u", 0.5f, 1f) stores {0.5, 1} under "u", replacing earlier
         * values for that name; returns this for chaining.
         */
        public EffectConfig setParam(String name, float... values) {
            params.put(name, values);
            return this;
        }
    }

    /**
     * Immutable pair of a time and a value.
     */
    public static class KeyFrame {
        private final float time;
        private final float value;

        public KeyFrame(float time, float value) {
            this.time = time;
            this.value = value;
        }

        public float getTime() {
            return time;
        }

        public float getValue() {
            return value;
        }
    }

    private List<KeyFrame> keyFrames;
    private final List<EffectInfo> filters = new ArrayList<>();
    /** The graph this node is inserted into, or null. */
    EnhanceVideoEditor editor;

    protected VisualM() {
    }

    /**
     * Key frames share the source's list; the filter list is new but holds the same EffectInfo
     * objects, so changing a filter's settings shows in both nodes.
     */
    protected VisualM(VisualM src) {
        super(src);
        keyFrames = src.keyFrames;
        filters.addAll(src.filters);
    }

    public int getWidth() {
        return getInt(K_WIDTH, 0);
    }

    public void setWidth(int width) {
        put(K_WIDTH, width);
    }

    public int getHeight() {
        return getInt(K_HEIGHT, 0);
    }

    public void setHeight(int height) {
        put(K_HEIGHT, height);
    }

    /** Raw pixels (or a colour) in slot 0 instead of a file. */
    public void setRawData(int type, byte[] data) {
        // A type of 0 or below leaves the library type as it was; the data goes to slot 0 either
        // way.
        if (type > 0) {
            setLibraryType(type);
        }
        native_setData(0, data);
    }

    /**
     * Width over height, e.g. 1920x1080 gives 1.777...; a zero height gives 1 instead of dividing
     * by zero.
     */
    public float getAspectRatio() {
        return getHeight() == 0 ? 1 : getWidth() / (float) getHeight();
    }

    /**
     * The animation is stored as its enum ordinal; unset reads back as STATIC.
     */
    public AnimationType getAnimationType() {
        Object v = get(K_ANIMATION);
        return v == null ? AnimationType.STATIC : AnimationType.values()[(Integer) v];
    }

    public void setAnimationType(AnimationType type) {
        put(K_ANIMATION, type.ordinal());
    }

    /** 0 stretch, 1 fit inside, 2 fill. */
    public int getFitMode() {
        return getInt(K_FIT, 1);
    }

    public void setFitMode(int mode) {
        put(K_FIT, mode);
    }

    /**
     * Stores the rects themselves, not copies, unlike setShowRectF.
     */
    public void setShowRectangle(Rect start, Rect end) {
        put(K_SHOW, start);
        put(K_SHOW_END, end);
    }

    public Rect getShowRectangle() {
        return (Rect) get(K_SHOW);
    }

    public void setShowRectF(RectF start, RectF end) {
        put(K_SHOW_F, start == null ? null : new RectF(start));
        put(K_SHOW_F_END, end == null ? null : new RectF(end));
    }

    public RectF getShowRectF() {
        return (RectF) get(K_SHOW_F);
    }

    public void setClipRectangle(Rect start, Rect end) {
        setClipRect(start, end);
    }

    public void setClipRect(Rect start, Rect end) {
        put(K_CLIP, start);
    }

    /** Empty while unset. */
    public Rect getClipRect() {
        // Returns a copy, so editing it leaves the stored rect alone; unset gives an empty Rect,
        // never null.
        Rect r = (Rect) get(K_CLIP);
        return r != null ? new Rect(r) : new Rect();
    }

    public void setCropRect(Rect start, Rect end) {
        put(K_CROP, start);
    }

    public Rect getCropRect() {
        return (Rect) get(K_CROP);
    }

    public int getAngle() {
        return getInt(K_ANGLE, 0);
    }

    public void setAngle(int angle) {
        put(K_ANGLE, angle);
    }

    public void setRotation(int angle) {
        setAngle(angle);
    }

    public void setLayer(int layer) {
        put(K_LAYER, layer);
    }

    public void setFirst(boolean first) {
        put(K_FIRST, first);
    }

    public boolean isFirst() {
        return getBool(K_FIRST);
    }

    public void setNeedRefresh(boolean refresh) {
        put(K_REFRESH, refresh);
    }

    public void setRealTime(boolean realTime) {
        put(K_REAL_TIME, realTime);
    }

    public void setTransparent(boolean transparent) {
        put(K_TRANSPARENT, transparent);
    }

    public void setMirrored(boolean mirrored) {
        put(K_MIRROR, mirrored);
    }

    public boolean isMirrored() {
        return getBool(K_MIRROR);
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        put(K_FLIP_H, horizontal);
        put(K_FLIP_V, vertical);
    }

    public void setPosition(int x, int y) {
        put(K_POS_X, x);
        put(K_POS_Y, y);
    }

    public void setVisible(boolean visible) {
        put(K_VISIBLE, visible);
    }

    /**
     * Visible unless explicitly set to false; a node never set is visible.
     */
    public boolean isVisible() {
        return !Boolean.FALSE.equals(get(K_VISIBLE));
    }

    public void enableRepeat(boolean enable) {
        put(K_REPEAT, enable);
    }

    public void setIntrinsicSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setDisplaySize(int width, int height) {
        put(K_DISPLAY_W, width);
        put(K_DISPLAY_H, height);
    }

    /** Adds a frame file shown from the given time (ms), for sequence media. */
    public boolean addMediaFilePath(long time, String path) {
        // A null path returns false; otherwise the path is taken only when the node has none yet,
        // and true is returned either way.
        if (path == null) {
            return false;
        }
        if (getPath() == null) {
            setPath(path);
        }
        return true;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the node; null clears
     * the key frames.
     */
    public VisualM setKeyFrames(List<KeyFrame> list) {
        keyFrames = list == null ? null : new ArrayList<>(list);
        changes.markChanged(1L);
        return this;
    }

    public List<KeyFrame> getKeyFrames() {
        return keyFrames;
    }

    /** A still picture (an image, not a video or sequence). */
    public boolean isStill() {
        return getMediaKind() == 2;
    }

    /**
     * Ready when it has a path, raw data in slot 0, or media kind 0, which needs neither.
     */
    public boolean isReady() {
        return getPath() != null || native_getByteArray(0) != null || getMediaKind() == 0;
    }

    /**
     * With replace, earlier filters are dropped before this one is added; without it they
     * accumulate.
     */
    public void setFilter(int type, EffectInfo info, boolean replace) {
        if (replace) {
            filters.clear();
        }
        addFilter(type, info);
    }

    /**
     * Overwrites info.type, so one EffectInfo added twice under different types ends with the last
     * type in both places.
     */
    public void addFilter(int type, EffectInfo info) {
        info.type = type;
        filters.add(info);
    }

    public List<EffectInfo> getFilters() {
        return filters;
    }

    public void updateFilters() {
        changes.markChanged(2L);
    }

    public void resetFilters(int type) {
        filters.clear();
        changes.markChanged(2L);
    }

    public void markDirty() {
        changes.markChanged(1L);
    }

    /** Recomputes the show rect for a target of width x height. */
    public void updateLayout(int width, int height, EnhanceVideoEditor editor) {
        // Only fills in a default: when neither show rect is set, the node covers the whole
        // target, e.g. 1280x720 gives Rect(0, 0, 1280, 720); an existing rect is kept.
        if (get(K_SHOW) == null && get(K_SHOW_F) == null) {
            setShowRectangle(new Rect(0, 0, width, height), null);
        }
    }

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    /** Set by the graph on insert and remove. */
    public void setEditor(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    /** Moves this node next to insertAt in its graph (before it, or after). */
    public void insertAt(VisualM insertAt, boolean before, boolean refresh) {
        // Inserting after insertAt is done as inserting before the node that follows it; nothing
        // happens while detached or when insertAt is this node.
        if (editor != null && insertAt != this) {
            editor.insert(this, before ? insertAt : editor.nodeAfter(insertAt), false, refresh);
        }
    }
}
