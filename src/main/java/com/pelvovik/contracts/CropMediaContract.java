/*
 * Passes a media object's current crop, angle, flip, trim and show rect to the crop screen and
 * reads the edited values back. The crop is sent as fractions of the media size; the result fields
 * are taken as the screen returns them.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.contract.ActivityResultContract;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.pelvovik.activity.CropMediaActivity;

/**
 * 素材裁剪 on the crop screen: the media's crop (0..1), place, angle, flip and video trim start.
 * Back gives null.
 */
public class CropMediaContract extends ActivityResultContract<CropMediaContract.Param, CropMediaContract.Result> {

    /**
     * Input for one crop: the media, the page duration in ms, the source media that limits the
     * trim, and the aspect ratio of the box.
     */
    public static class Param {
        final MediaObject media;
        final int durationMs;
        final MediaObject source;
        final float asp;

        public Param(MediaObject media, int durationMs, MediaObject source, float asp, int width, int height) {
            this.media = media;
            this.durationMs = durationMs;
            this.source = source;
            this.asp = asp;
        }
    }

    /**
     * The edited values, with the crop as 0..1 fractions and trimStart as the screen returns it.
     */
    public static class Result {
        public RectF crop;
        public RectF show;
        public int angle;
        public FlipType mFlipType;
        public float trimStart;
    }

    @Override
    public Intent createIntent(Context context, Param input) {
        MediaObject m = input.media;
        boolean video = m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        // A video longer than the page may start later within its clip.
        float trimMax = video ? Math.max(0, input.source.getIntrinsicDuration() - input.durationMs / 1000f) : 0;
        RectF clip = m.getClipRectF();
        return CropMediaActivity.intent(context, m.getMediaPath(), m.getWidth(), m.getHeight(), input.asp)
                .putExtra("crop", clip == null ? null : new RectF(clip.left / m.getWidth(), clip.top / m.getHeight(),
                        clip.right / m.getWidth(), clip.bottom / m.getHeight()))
                .putExtra("angle", m.getShowAngle()).putExtra("flip", m.getFlipType().name())
                .putExtra("trimStart", m.getTrimStart()).putExtra("trimMax", trimMax)
                .putExtra("video", video).putExtra("show", m.getShowRectF());
    }

    @Override
    public Result parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        Result result = new Result();
        // crop and show stay null when the screen returns none.
        result.crop = intent.getParcelableExtra("crop");
        result.show = intent.getParcelableExtra("show");
        result.angle = intent.getIntExtra("angle", 0);
        // valueOf needs the screen to return a flip name that matches a FlipType constant.
        result.mFlipType = FlipType.valueOf(intent.getStringExtra("flip"));
        result.trimStart = intent.getFloatExtra("trimStart", 0);
        return result;
    }
}
