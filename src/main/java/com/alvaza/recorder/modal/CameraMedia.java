/*
 * Presents a camera FilterFrame as a video MediaObject, taking duration and size from the frame,
 * and keeps the frame's crop and clip rects in step with an attached layer. attach binds the track
 * to the frame's parent MGroup and the layer's ref id. updateClipRect then derives a crop rect,
 * rotates it with applyActualRect when the angle is not a multiple of 180, and hands it to the
 * frame. refresh re-reads the frame size and repeats that step; after detach it only re-reads the
 * size.
 */
package com.alvaza.recorder.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.models.internal.AELayerInfo;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.utils.MiscUtils;

public class CameraMedia extends MediaObject {
    private AELayerInfo layer;

    private Frame.FilterFrame source;

    public CameraMedia(Frame.FilterFrame source) {
        applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE,
                source.getDuration(), source.getHeight(), source.getWidth());
        this.source = source;
    }

    private void updateClipRect() {
        if (layer == null)
            return;
        // With no clip rect set, the crop comes from the layer's aspect ratio and the media size;
        // otherwise the clip rect is truncated to whole pixels.
        if (getClipRectF() == null || getClipRectF().isEmpty()) {
            Rect clip = new Rect();

            MiscUtils.fixClipRect(  layer.getAspectRatio(), getWidth(), getHeight(), clip);

            Log.d("RecorderCore(CameraMedia)", String.format("fixClipRect , layer aspect:%f,size(%d,%d),clip:%s",
                    layer.getAspectRatio(), getWidth(), getHeight(), clip.toString()));
            applyActualRect(clip);
            source.setCropRect(clip);
        } else {
            Rect clip = new Rect((int) getClipRectF().left, (int) getClipRectF().top,
                    (int) getClipRectF().right, (int) getClipRectF().bottom);
            applyActualRect(clip);
            source.setCropRect(clip);
        }

        // Only when the angle is a multiple of 180 is the frame's clip rect reset to the full
        // output video size from the recorder config.
        if (getOriginalAngle() % 180 == 0){  //0 180
            Rect rect = new Rect(0,0, RecorderManager.getInstance().getConfig().getVideoWidth(),
                    RecorderManager.getInstance().getConfig().getVideoHeight());
            source.setClipRect(rect);
        }
    }


    public synchronized void attach(BelveZaTrack track,AELayerInfo layer) {
        // Without a parent group nothing is stored, so the frame must already belong to a
        // GroupFrame before attach is called.
        if (source.getParentFrame() == null)
            return;
        MGroup group = (MGroup) source.getParentFrame().getVisualM();
        if (group == null)
            return;
        this.layer = layer;
        track.setGroup(group);
        group.setLayerRefId(this.layer.getRefId());
        updateClipRect();
    }

    public synchronized  void refresh() {
        applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE,
                source.getDuration(), source.getHeight(), source.getWidth());
        updateClipRect();
    }

    public synchronized void detach() {
        layer = null;

    }

    private void applyActualRect(Rect clipRect) {

        Log.d("RecorderCore(CameraMedia)", "applyActualRect angle: " + getOriginalAngle());
        // For angle 90, the matrix rotates by 270 and shifts by the internal height: with height
        // 1280, a clip of (0,0,100,50) maps to (0,1180,50,1280). For other angles that are not
        // multiples of 180, it rotates by 360 minus the angle and shifts by the internal width.
        if (getOriginalAngle() % 180 != 0) {
            Matrix matrix = new Matrix();

            float deg = 360 - (getOriginalAngle());
            matrix.preRotate(deg);
            if (deg == 270)
                matrix.postTranslate(0, getHeightInternal());
            else
                matrix.postTranslate(getWidthInternal(), 0);

            RectF rect = new RectF(clipRect);

            matrix.mapRect(rect);
            rect.round(clipRect);

            Log.d("RecorderCore(CameraMedia)", String.format("applyActualRect  clip:%s,size internal(%d,%d)",
                    clipRect, getWidthInternal(), getHeightInternal()));

        }
    }
}
