/*
 * Keeps a recorded media path, a start time in milliseconds, a display rectangle and an optional
 * chroma key. It turns them into a CollageInfo that starts at that time.
 */
package com.pelvovik.model;

import android.graphics.RectF;

import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

public class RecordData {

    private final String path;
    private final int start;
    private final RectF showRectF;
    /**
     * This is the only field that can change after construction. It may stay null, and a null
     * value is passed on as-is to the media object.
     */
    private VisualFilterConfig.ChromaKey chromaKey;

    public RecordData(String path, int start, RectF showRect) {
        this.path = path;
        this.start = start;
        this.showRectF = showRect;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.chromaKey = chromaKey;
    }

    public String getPath() {
        return path;
    }

    public int getStart() {
        return start;
    }

    /**
     * Returns null if MediaObject rejects the path. Otherwise the collage first spans 0 to the
     * media's duration and is then shifted by start converted to seconds. For example, a start of
     * 1500 moves it to begin at 1.5.
     */
    public CollageInfo getCollageInfo() {
        MediaObject mediaObject;
        try {
            mediaObject = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        CollageInfo collageInfo = new CollageInfo(mediaObject, null, null);
        mediaObject.setShowRectF(showRectF);
        mediaObject.setBlendEnabled(true);
        collageInfo.updateLineTime(0, mediaObject.getDuration());
        collageInfo.offset(Utils.ms2s(start));
        collageInfo.getMediaObject().setChromaKey(chromaKey);
        return collageInfo;
    }

}
