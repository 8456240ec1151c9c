package com.pelvovik.utils.helper;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.VideoOb;

/**
 * The media's record (VideoOb tag), made and kept on the media when it has none.
 */
public class VideoObHelper {

    public static VideoOb initVideoOb(MediaObject media) {
        if (!(media.getTag() instanceof VideoOb)) {
            VideoOb videoOb = VideoOb.createVideoOb(media.getMediaPath());
            videoOb.resetTrim(media);
            media.setTag(videoOb);
        }
        return (VideoOb) media.getTag();
    }
}
