package com.pelvovik.utils.helper;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;

import java.util.List;

/**
 * 替换素材: new media takes the old one's place and length; captions bound to pages follow the
 * pages' new spans.
 */
public class ReplaceHelper {

    /** newObject fills old's slot: its length (a video is trimmed to it), place and look. */
    public static void replaceMedia(MediaObject newObject, MediaObject old, float strokeWidth, boolean keepDuration) {
        float duration = old.getDuration();
        if (newObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            newObject.setTimeRange(0, keepDuration ? Math.min(duration, newObject.getIntrinsicDuration())
                    : newObject.getIntrinsicDuration());
        } else {
            newObject.setIntrinsicDuration(keepDuration ? duration : newObject.getDuration());
        }
        newObject.setShowRectF(old.getShowRectF());
        newObject.setTimelineRange(old.getTimelineFrom(), old.getTimelineTo());
        CopyHelper.copy(newObject, old);
    }

    /** Captions bound to a page take the page's span. */
    public static void freshBindWord(List<WordInfoExt> words, List<Scene> scenes) {
        int start = 0;
        for (Scene scene : scenes) {
            int end = start + Utils.s2ms(scene.getDuration());
            for (WordInfoExt word : words) {
                if (scene.identifier != null && scene.identifier.equals(word.getIdentifierScene())) {
                    word.setTimeline(start, end);
                }
            }
            start = end;
        }
    }
}
