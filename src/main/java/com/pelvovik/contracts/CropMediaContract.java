package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import androidx.activity.result.contract.ActivityResultContract;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

/**
 * 素材裁剪: the media's crop (0..1), place, angle, flip and video trim start. No cropping screen is
 * part of the SDK here, so the result is the media's current settings at once.
 */
public class CropMediaContract extends ActivityResultContract<CropMediaContract.Param, CropMediaContract.Result> {

    public static class Param {
        final MediaObject media;

        public Param(MediaObject media, int durationMs, MediaObject source, float asp, int width, int height) {
            this.media = media;
        }
    }

    public static class Result {
        public RectF crop;
        public RectF show;
        public int angle;
        public FlipType mFlipType;
        public float trimStart;
    }

    @Override
    public Intent createIntent(Context context, Param input) {
        return new Intent();
    }

    @Override
    public SynchronousResult<Result> getSynchronousResult(Context context, Param input) {
        MediaObject m = input.media;
        Result result = new Result();
        RectF clip = m.getClipRectF();
        result.crop = clip == null || m.getWidth() <= 0 || m.getHeight() <= 0 ? null
                : new RectF(clip.left / m.getWidth(), clip.top / m.getHeight(), clip.right / m.getWidth(), clip.bottom / m.getHeight());
        result.show = m.getShowRectF();
        result.angle = m.getShowAngle();
        result.mFlipType = m.getFlipType();
        result.trimStart = m.getTrimStart();
        return new SynchronousResult<>(result);
    }

    @Override
    public Result parseResult(int resultCode, Intent intent) {
        return null;
    }
}
