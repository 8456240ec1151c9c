package camerautil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import params.ShotRequest;

/**
 * Writes a shot to its save path as JPEG: the camera's picture turned by the shot's degree and cut
 * to its size, or a rendered bitmap.
 */
public class PictureSaver {
    private final Context context;
    private final ShotRequest shot;

    public PictureSaver(Context context, ShotRequest shot) {
        this.context = context.getApplicationContext();
        this.shot = shot;
    }

    /**
     * Returns the saved path, or null if the picture could not be decoded or written.
     */
    public String save(byte[] jpeg) {
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bmp == null) return null;
        if (shot.degree % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(shot.degree);
            Bitmap turned = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            if (turned != bmp) bmp.recycle();
            bmp = turned;
        }
        String path = shot.savePath != null ? shot.savePath
                : new File(context.getCacheDir(), "shot_" + System.currentTimeMillis() + ".jpg").getPath();
        try {
            saveBitmap(shot, bmp, path);
            return path;
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        } finally {
            bmp.recycle();
        }
    }

    /**
     * A bitmap larger than the shot's size is cut to it from the centre; a shot without a size
     * keeps the bitmap's.
     */
    public static void saveBitmap(ShotRequest shot, Bitmap bitmap, String path) throws IOException {
        Bitmap out = bitmap;
        if (shot.width > 0 && shot.height > 0
                && (bitmap.getWidth() > shot.width || bitmap.getHeight() > shot.height)) {
            int w = Math.min(shot.width, bitmap.getWidth());
            int h = Math.min(shot.height, bitmap.getHeight());
            out = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } finally {
            if (out != bitmap) out.recycle();
        }
    }
}
