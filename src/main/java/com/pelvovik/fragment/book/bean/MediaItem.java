package com.pelvovik.fragment.book.bean;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.template.ReplaceType;

/**
 * 页面素材行: a media of the page and whether it is the page itself or a collage.
 */
public class MediaItem {
    private final MediaObject mediaObject;
    private final ReplaceType mediaType;

    public MediaItem(MediaObject mediaObject, ReplaceType mediaType) {
        this.mediaObject = mediaObject;
        this.mediaType = mediaType;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public ReplaceType getMediaType() {
        return mediaType;
    }
}
