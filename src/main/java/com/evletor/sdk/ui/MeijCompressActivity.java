/*
 * Previews a JPEG re-encoding of a handed-in picture at quality 60 and reports both sizes in KB.
 * Saving compresses the original bitmap again at the same quality, not the decoded preview.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.evletor.sdk.R;
import com.evletor.sdk.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片压缩: the picture as a JPEG of quality 60, its size before and after shown, saved.
 */
public class MeijCompressActivity extends MeijBaseActivity {
    private static final int QUALITY = 60;
    private Bitmap mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("图片压缩");
        mPicture = handedIn("path");
        if (mPicture == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressed in memory only. Its byte count in whole KB (900 bytes shows 0KB) is the
        // "after" figure, while the "before" figure is the source file's length on disk.
        mPicture.compress(Bitmap.CompressFormat.JPEG, QUALITY, jpeg);
        ((TextView) findViewById(R.id.tv_info)).setText("原图 " + new File(getIntent().getStringExtra("path")).length() / 1024 + "KB，压缩后 " + jpeg.size() / 1024 + "KB");
        show(mPicture, BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()));
    }

    @Override
    protected void save() {
        if (mPicture != null) {
            saved(ImageUtils.save(this, mPicture, "compress", Bitmap.CompressFormat.JPEG, QUALITY) != null);
        }
    }
}
