package belveza;

import android.graphics.Rect;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

import layout.LayoutResult;

/**
 * Binds a media's settings onto its nodes.
 */
public class ClipBinder {
    /** An AE layer picture takes the media's filters and flip. */
    public static void bind(ImageObject image, MediaObject media) {
        MediaEffectApplier.apply(media, image);
    }

    /**
     * The media's node plays for duration (ms) in the laid-out rect, turned by the media's show
     * angle when applyAngle is set.
     */
    public static void bindMedia(MediaObject media, int duration, VisualM target, LayoutResult.Layout layout,
                                 boolean applyAngle) {
        target.setShowRectangle(layout.getShow(), null);
        if (applyAngle && media.getShowAngle() != 0) {
            target.setAngle((target.getAngle() + media.getShowAngle()) % 360);
        }
        if (target.getEndTime() - target.getStartTime() != duration) {
            target.setTimeline(target.getStartTime(), target.getStartTime() + duration);
        }
    }

    /** Moves what a build made of the media later by ms within its scene. */
    static void shift(MediaObject media, int ms) {
        if (ms == 0) {
            return;
        }
        VisualM root = media.getInternalObj().getRoot();
        List<VisualM> moved = new ArrayList<>();
        if (root != null) {
            moved.add(root);
        }
        ImageObject image = media.getBindedImageObject();
        for (int i = 0; image != null && media.getInternalObj().getChildGroup() == null; i++) {
            if (!moved.contains(image)) {
                moved.add(image);
            }
            image = media.getInternalObj().getBoundImage(i + 1);
        }
        for (VisualM v : moved) {
            v.setTimeline(v.getStartTime() + ms, v.getEndTime() + ms);
        }
        media.getInternalObj().setPlayRange(media.getInternalObj().getPlayStart() + ms / 1000f,
                media.getInternalObj().getPlayEnd() + ms / 1000f);
    }

    /** A still picture shows only its clip. */
    public static void bindClip(Rect clip, ImageObject media) {
        media.setClipRect(clip, null);
    }
}
