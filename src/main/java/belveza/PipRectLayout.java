package belveza;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.FlipType;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import layout.LayoutResult;

/**
 * Lays a media out: makes its picture node and puts it in the scene's rect (keeping its aspect),
 * or where the app placed it (its show rect, fractions of the canvas).
 */
public class PipRectLayout {
    /**
     * Makes the media's picture, bound to the media: its trim (ms) and rotation. checkDuration
     * builds only what lengths need.
     */
    public static ImageObject createImage(boolean checkDuration, MediaObject pip, Rect sceneClip, Rect canvasClip,
                                          int videoRotate, boolean ignoreFlip) {
        ImageObject image = pip.getInternalObj().getImage();
        if (pip.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            int start = MiscUtils.s2ms(pip.getTrimStart());
            int end = pip.getTrimEnd() > pip.getTrimStart() ? MiscUtils.s2ms(pip.getTrimEnd())
                    : MiscUtils.s2ms(pip.getIntrinsicDuration());
            image.setTrimRange(start, end);
        }
        image.setAngle((videoRotate + pip.getAngleInternal()) % 360);
        if (!ignoreFlip && pip.getFlipType() != FlipType.FLIP_NONE) {
            image.setFlip(pip.getFlipType() == FlipType.FLIP_HORIZONTAL || pip.getFlipType() == FlipType.FLIP_BOTH,
                    pip.getFlipType() == FlipType.FLIP_VERTICAL || pip.getFlipType() == FlipType.FLIP_BOTH);
        }
        if (image instanceof VideoObject) {
            ((VideoObject) image).setMute(pip.isAudioMute());
        }
        // each build makes the picture anew; an earlier build's one would keep its old length
        pip.cleanBindImageObjectInternal();
        pip.addBindedImageObjectInternal(image, image.getAspectRatio());
        pip.getInternalObj().setVisual(image);
        return image;
    }

    /**
     * Puts the media's picture on target: at its show rect when set (custom), else fitted inside
     * the scene clip.
     */
    public static LayoutResult layout(boolean checkDuration, MediaObject pip, ImageObject media, Rect sceneClip,
                                      Rect canvasClip, VisualM target) {
        Rect clip = clipOf(pip);
        Rect show;
        boolean custom = pip.isShowByRectF();
        if (custom) {
            show = showOf(pip.getShowRectF(), canvasClip);
        } else if (pip.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            // fills the scene: the middle of the media at the scene's aspect
            Rect fill = new Rect();
            MiscUtils.fixClipRect(sceneClip.width() / (float) Math.max(1, sceneClip.height()), clip.width(), clip.height(), fill, false);
            fill.offset(clip.left, clip.top);
            clip = fill;
            show = new Rect(sceneClip);
        } else {
            show = new Rect();
            MiscUtils.fixClipRect(aspectOf(pip, clip), sceneClip.width(), sceneClip.height(), show, false);
            show.offset(sceneClip.left, sceneClip.top);
        }
        target.setShowRectangle(show, null);
        media.setClipRect(clip, null);
        if (target != media) {
            media.setShowRectangle(show, null);
        }
        return new LayoutResult(new LayoutResult.Layout(clip, show), custom);
    }

    /** Relays a built group and its picture in rect, inside main. */
    public static void layoutGroup(MediaObject pip, MGroup group, ImageObject media, Rect main, Rect rect) {
        layout(false, pip, media, rect, main, group);
    }

    public static void layoutMedia(MediaObject pip, ImageObject media, Rect main, Rect rect) {
        layout(false, pip, media, rect, main, media);
    }

    private static Rect clipOf(MediaObject pip) {
        Rect clip = pip.getClipRect();
        return clip != null && !clip.isEmpty() ? clip : new Rect(0, 0, pip.getWidth(), pip.getHeight());
    }

    /** The shown aspect: the clip's, turned for sideways media. */
    private static float aspectOf(MediaObject pip, Rect clip) {
        float aspect = clip.height() == 0 ? 1 : clip.width() / (float) clip.height();
        return pip.checkIsLandRotate() ? 1 / aspect : aspect;
    }

    private static Rect showOf(RectF fraction, Rect canvas) {
        return new Rect(canvas.left + Math.round(fraction.left * canvas.width()),
                canvas.top + Math.round(fraction.top * canvas.height()),
                canvas.left + Math.round(fraction.right * canvas.width()),
                canvas.top + Math.round(fraction.bottom * canvas.height()));
    }
}
