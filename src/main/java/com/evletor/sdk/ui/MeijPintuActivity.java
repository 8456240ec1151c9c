/*
 * Stacks two to nine picked pictures vertically into one image as wide as the first. Each picture
 * is scaled to that width, keeping its aspect ratio. Any unreadable picture stops the whole join
 * with a toast.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import com.evletor.sdk.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键拼图: two to nine pictures joined top to bottom, each at the first one's width.
 */
public class MeijPintuActivity extends MeijBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("一键拼图");
    }

    @Override
    protected void pick() {
        pick(2, 9);
    }

    @Override
    protected void onPicked(List<String> paths) {
        List<Bitmap> pictures = new ArrayList<>();
        for (String path : paths) {
            Bitmap picture = ImageUtils.load(path);
            if (picture == null) {
                toast("图片读取失败");
                return;
            }
            pictures.add(picture);
        }
        int width = pictures.get(0).getWidth(), height = 0;
        for (Bitmap picture : pictures) {
            // Heights are summed with the same rounding used when drawing, so the canvas fits
            // exactly; at width 1000, a 500x400 picture takes 800 rows.
            height += Math.round(picture.getHeight() * (float) width / picture.getWidth());
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (Bitmap picture : pictures) {
            int h = Math.round(picture.getHeight() * (float) width / picture.getWidth());
            // A null source rect draws the whole picture, stretched into its band.
            canvas.drawBitmap(picture, null, new Rect(0, top, width, top + h), paint);
            top += h;
        }
        show(null, out);
    }
}
