/*
 * Gives the path of a 720x1280 black picture with the app name in white centred text. It draws and
 * saves the picture only when the file is not there yet, so later calls just return the path.
 */
package com.pelvovik.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelvovik.R;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;

import java.io.File;

/**
 * 片尾: a still picture with the app's name, drawn once into the SDK's folder.
 */
public class EndingHelper {
    private final Context mContext;

    public EndingHelper(Context context) {
        mContext = context;
    }

    public String getEndingPath() {
        File file = new File(PathUtils.getRdEffects(), "ending.png");
        // A file already there is reused as it is, even if the app name has changed since it was
        // drawn.
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(64);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centre alignment makes x 360 the middle of the text, and y 640 (half of 1280) is its
            // baseline, so the text sits just above the exact centre.
            canvas.drawText(mContext.getString(R.string.app_name), 360, 640, paint);
            BitmapUtils.saveBitmapToFile(bitmap, file.getPath());
            bitmap.recycle();
        }
        return file.getPath();
    }
}
