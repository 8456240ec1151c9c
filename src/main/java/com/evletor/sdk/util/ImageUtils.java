package com.evletor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import com.alvaza.base.lib.utils.InsertToGalleryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片读写: pictures by path or address, the subject placed on a picture, saving.
 */
public class ImageUtils {

    /** The picture at a path or an http address (off the UI thread); null when it cannot be read. */
    public static Bitmap load(String pathOrUrl) {
        if (pathOrUrl == null || !pathOrUrl.startsWith("http")) {
            return BitmapFactory.decodeFile(pathOrUrl);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(pathOrUrl).build()).execute()) {
            byte[] bytes = response.body().bytes();
            return response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The subject, scaled to fit 4/5 of the picture, standing centred at its foot, and the front
     * layer (if any) stretched over it all.
     */
    public static Bitmap place(Bitmap back, Bitmap subject, Bitmap front) {
        Bitmap out = back.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        int width = out.getWidth(), height = out.getHeight();
        float scale = Math.min(width * 0.8f / subject.getWidth(), height * 0.8f / subject.getHeight());
        int w = Math.round(subject.getWidth() * scale), h = Math.round(subject.getHeight() * scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(subject, null, new Rect((width - w) / 2, height - h, (width - w) / 2 + w, height), paint);
        if (front != null) {
            canvas.drawBitmap(front, null, new Rect(0, 0, width, height), paint);
        }
        return out;
    }

    /**
     * Writes the picture into the app's Pictures folder as name_time.png (or .jpg) and puts it
     * into the gallery's pictures; null when it cannot be written or put there.
     */
    public static File save(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format, int quality) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                name + "_" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return null;
        }
        return InsertToGalleryUtils.insertToGallery(context, file.getPath(), name, Environment.DIRECTORY_PICTURES) == null ? null : file;
    }
}
