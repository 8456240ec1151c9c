package com.alvaza.internal.editor;

import android.content.Context;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor graph: the ordered nodes (scene groups, media, effects, audio) the renderer plays.
 * Later nodes draw above earlier ones.
 */
public class EnhanceVideoEditor {
    /** A width x height in pixels; the other size names are this one. */
    public static class PreviewSize {
        public int width;
        public int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class RenderSize extends PreviewSize {
        public RenderSize(int width, int height) {
            super(width, height);
        }
    }

    public static class CanvasSize extends RenderSize {
        public CanvasSize(int width, int height) {
            super(width, height);
        }
    }

    public interface OnInfoListener {
        boolean onInfo(EnhanceVideoEditor ve, int what, int arg1, Object extra);
    }

    public interface AudioDataCallbackListener {
        void onAudioBufferAvailable(int audioOffset, int audioSize, java.nio.ByteBuffer buffer);
    }

    private final List<M> nodes = new ArrayList<>();
    private int refreshCount;

    /**
     * Puts v before insertAt; a null or unknown insertAt appends. A node already in the graph is
     * moved. effectOnly marks a node that only changes the nodes below it.
     */
    public synchronized void insert(VisualM v, VisualM insertAt, boolean effectOnly, boolean refresh) {
        nodes.remove(v);
        int index = insertAt == null ? -1 : nodes.indexOf(insertAt);
        if (index < 0) {
            nodes.add(v);
        } else {
            nodes.add(index, v);
        }
        v.setEditor(this);
        if (refresh) {
            refreshCount++;
        }
    }

    public synchronized void add(M m) {
        if (m instanceof VisualM) {
            insert((VisualM) m, null, false, false);
        } else if (!nodes.contains(m)) {
            nodes.add(m);
        }
    }

    public synchronized boolean remove(VisualM v, boolean refresh) {
        v.setEditor(null);
        if (refresh) {
            refreshCount++;
        }
        return nodes.remove(v);
    }

    /** The node after v (null when v is last or not in the graph). */
    public synchronized VisualM nodeAfter(VisualM v) {
        int i = nodes.indexOf(v);
        for (int j = i + 1; i >= 0 && j < nodes.size(); j++) {
            if (nodes.get(j) instanceof VisualM) {
                return (VisualM) nodes.get(j);
            }
        }
        return null;
    }

    public synchronized void clear() {
        for (M m : nodes) {
            if (m instanceof VisualM) {
                ((VisualM) m).setEditor(null);
            }
        }
        nodes.clear();
    }

    public synchronized List<M> getNodes() {
        return new ArrayList<>(nodes);
    }

    public synchronized void refresh(VisualM v) {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    /** Some node plays sound: an audio node, or a video whose sound is on. */
    public synchronized boolean hasAudio() {
        for (M m : nodes) {
            if (hasAudio(m)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAudio(M m) {
        if (m instanceof AudioObject) {
            return ((AudioObject) m).isSourceEnabled();
        }
        if (m instanceof VideoObject) {
            return ((VideoObject) m).getAudioType() == 2 && !((VideoObject) m).isMute();
        }
        if (m instanceof MGroup) {
            for (VisualM child : ((MGroup) m).getChildren()) {
                if (hasAudio(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The graph as JSON: per node its kind, file, timeline and trim (ms), filters (type, lookup
     * file and params), groups with their children. Marker groups (empty) are left out.
     */
    public synchronized String describe() {
        JSONArray array = new JSONArray();
        for (M m : nodes) {
            if (!(m instanceof MGroup) || !((MGroup) m).getChildren().isEmpty()) {
                array.put(describe(m));
            }
        }
        return array.toString();
    }

    private static JSONObject describe(M m) {
        JSONObject o = new JSONObject();
        try {
            o.put("kind", m instanceof AudioObject ? "audio" : m instanceof VideoObject ? "video"
                    : m instanceof ImageObject ? "image" : m instanceof MGroup ? "group"
                    : m instanceof AnimationEffects ? "effect" : m.getClass().getSimpleName());
            o.put("path", m.getPath());
            o.put("start", m.getStartTime());
            o.put("end", m.getEndTime());
            o.put("trimStart", m.getStartTrim());
            o.put("trimEnd", m.getEndTrim());
            if (m instanceof VisualM && !((VisualM) m).getFilters().isEmpty()) {
                JSONArray filters = new JSONArray();
                for (VisualM.EffectInfo filter : ((VisualM) m).getFilters()) {
                    JSONObject f = new JSONObject().put("type", filter.type).putOpt("resource", filter.resource);
                    for (java.util.Map.Entry<String, float[]> param : filter.params.entrySet()) {
                        f.put(param.getKey(), param.getValue()[0]);
                    }
                    filters.put(f);
                }
                o.put("filters", filters);
            }
            if (m instanceof MGroup) {
                JSONArray children = new JSONArray();
                for (VisualM child : ((MGroup) m).getChildren()) {
                    children.put(describe(child));
                }
                o.put("children", children);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /**
     * Opens a media file as a node: with audio true a video with sound gives its AudioObject, and
     * an audio file too; otherwise a video gives a VideoObject and an image an ImageObject. Null
     * when the file cannot be read.
     */
    public static M createMedia(Context context, String path, boolean audio) {
        MediaProbe.Info info = MediaProbe.probe(path);
        if (info == null) {
            return null;
        }
        if (audio && info.hasAudio) {
            return new AudioObject(path, info.durationMs);
        }
        if (info.hasVideo) {
            return new VideoObject(path, info.width, info.height, info.durationMs);
        }
        if (info.width > 0) {
            return new ImageObject(path, 0, info.width, info.height);
        }
        return info.hasAudio ? new AudioObject(path, info.durationMs) : null;
    }
}
