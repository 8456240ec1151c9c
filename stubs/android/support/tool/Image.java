// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.custom.ext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** A bitmap loaded from a resource that can be drawn on, turned into a drawable or saved. */
public class Image {
    public Bitmap bitmap;
    private final Context context;

    public Image(Context context, int res) {
        this.context = context;
        bitmap = BitmapFactory.decodeResource(context.getResources(), res);
        if (bitmap == null) {
            // Not a bitmap resource (e.g. a shape): render the drawable.
            Drawable d = context.getDrawable(res);
            int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(bitmap));
        }
    }

    public Drawable toDrawable() {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Draws b into the box given as fractions (x, y, width, height) of this image. */
    public Image drawBitmap(Bitmap b, float x, float y, float w, float h) {
        if (!bitmap.isMutable()) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        new Canvas(bitmap).drawBitmap(b, null, new RectF(x * bw, y * bh, (x + w) * bw, (y + h) * bh), new Paint(Paint.FILTER_BITMAP_FLAG));
        return this;
    }

    /** Writes a JPEG to file and adds a copy to the photo album. */
    public void savePhotoAlbum(Context context, File file) {
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= 29) values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            else values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null && Build.VERSION.SDK_INT >= 29) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            }
        } catch (Exception e) {
            ext.error("savePhotoAlbum: " + e);
        }
    }
}
