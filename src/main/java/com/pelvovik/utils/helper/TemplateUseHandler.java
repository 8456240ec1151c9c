package com.pelvovik.utils.helper;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;

import java.util.ArrayList;

/**
 * 模板素材替换: the user's media put into a page or a collage of a template.
 */
public class TemplateUseHandler {

    /** media takes the page media model's length (a video is cut to it) and place. */
    public static void replaceMedia(MediaObject media, MediaObject model, boolean keepDuration, float asp) {
        ReplaceHelper.replaceMedia(media, model, 0, keepDuration);
        VideoObHelper.initVideoOb(media);
    }

    /** The collage's new media, on its timeline (or its own length from its start). */
    public static MediaObject replaceCollageNew(MediaObject media, CollageInfo collage, boolean isSameTimeRange, float asp,
                                                ArrayList<ExtEffectInfo> effects) {
        MediaObject old = collage.getMediaObject();
        ReplaceHelper.replaceMedia(media, old, 0, isSameTimeRange);
        if (!isSameTimeRange) {
            media.setTimelineRange(old.getTimelineFrom(), old.getTimelineFrom() + media.getDuration());
        }
        for (ExtEffectInfo effect : effects) {
            if (effect.getPIPMediaobject() == old) {
                effect.setPIPMediaobject(media);
            }
        }
        VideoObHelper.initVideoOb(media);
        return media;
    }
}
