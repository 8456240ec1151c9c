package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.pelvovik.activity.CropMediaActivity;

/**
 * 图片裁剪 before a picture becomes a sticker: the crop screen with a free box; the result is the
 * path of the cut picture, null on back.
 */
public class ClipImageContract extends ActivityResultContract<String, String> {

    @Override
    public Intent createIntent(Context context, String input) {
        return CropMediaActivity.intent(context, input, 0, 0, 0).putExtra("clip", true);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra("path") : null;
    }
}
