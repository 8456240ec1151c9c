package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * 图片裁剪 before a picture becomes a sticker. No clipping screen is part of the SDK here, so the
 * whole picture is used: the result is the input path at once.
 */
public class ClipImageContract extends ActivityResultContract<String, String> {

    @Override
    public Intent createIntent(Context context, String input) {
        return new Intent().putExtra("path", input);
    }

    @Override
    public SynchronousResult<String> getSynchronousResult(Context context, String input) {
        return new SynchronousResult<>(input);
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra("path") : null;
    }
}
