/*
 * An unchangeable record of one AE track layer: its start and end, a reference id, its filling (a
 * media object or a file path) and the layer info.
 */
package belveza;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AELayerInfo;

/**
 * A layer's span on an AE track (seconds) and what fills it: a media or a file.
 */
public class TimelineEntry {
    private final float start, end;
    private final String refId;
    private final MediaObject mediaObject;
    private final String path;
    private final AELayerInfo layer;

    public TimelineEntry(float start, float end, String refId, MediaObject mediaObject, AELayerInfo layer) {
        // With a media, the path is taken from the media; a null media leaves both the media and
        // the path null.
        this(start, end, refId, mediaObject, mediaObject == null ? null : mediaObject.getMediaPath(), layer);
    }

    public TimelineEntry(float start, float end, String refId, String path, AELayerInfo layer) {
        // A file entry carries only its path, with no media object.
        this(start, end, refId, null, path, layer);
    }

    /**
     * Both public constructors end here; every field is final and set only once.
     */
    private TimelineEntry(float start, float end, String refId, MediaObject mediaObject, String path, AELayerInfo layer) {
        this.start = start;
        this.end = end;
        this.refId = refId;
        this.mediaObject = mediaObject;
        this.path = path;
        this.layer = layer;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public String getRefId() {
        return refId;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public String getPath() {
        return path;
    }

    public AELayerInfo getLayer() {
        return layer;
    }
}
