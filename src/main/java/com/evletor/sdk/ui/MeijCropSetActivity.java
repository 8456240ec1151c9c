/*
 * Resizes a handed-in picture to a typed width and height when it is saved. onCreate shows the
 * size fields, with the current dimensions as hints. save reads both fields and rejects empty,
 * non-numeric or out-of-range values with a toast. Otherwise it scales the picture into mResult
 * and hands off to the base save.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evletor.sdk.R;

/**
 * 修改尺寸: the picture scaled to the width and height typed in (1 to 4096 px each), saved.
 */
public class MeijCropSetActivity extends MeijBaseActivity {
    private static final int MAX_SIDE = 4096;
    private Bitmap mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改尺寸");
        findViewById(R.id.ll_size).setVisibility(View.VISIBLE);
        mPicture = handedIn("path");
        if (mPicture == null) {
            return;
        }
        ((EditText) findViewById(R.id.et_width)).setHint("宽 " + mPicture.getWidth());
        ((EditText) findViewById(R.id.et_height)).setHint("高 " + mPicture.getHeight());
        show(null, mPicture);
    }

    @Override
    protected void save() {
        String width = ((EditText) findViewById(R.id.et_width)).getText().toString().trim();
        String height = ((EditText) findViewById(R.id.et_height)).getText().toString().trim();
        if (mPicture == null) {
            return;
        }
        if (width.isEmpty() || height.isEmpty()) {
            toast("请输入宽和高");
            return;
        }
        // Non-numbers parse to -1 and so fail the range check below; for example, "12a" becomes -1
        // and is refused.
        int w = parse(width), h = parse(height);
        if (w < 1 || h < 1 || w > MAX_SIDE || h > MAX_SIDE) {
            toast("宽高需在1到" + MAX_SIDE + "之间");
            return;
        }
        // Filtered scaling; the result replaces mResult, so the base save writes the resized copy.
        mResult = Bitmap.createScaledBitmap(mPicture, w, h, true);
        super.save();
    }

    private static int parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
