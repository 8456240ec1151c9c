// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Bytes loaded from assets or a bitmap, written to a file or read as UTF-8 text. */
public class Bytes {
    private byte[] data = new byte[0];

    public Bytes fromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            data = out.toByteArray();
        } catch (IOException e) {
            android.support.custom.ext.error("asset " + name + ": " + e);
        }
        return this;
    }

    /** PNG bytes of the bitmap. */
    public Bytes fromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        data = out.toByteArray();
        return this;
    }

    public void toFile(File file) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            android.support.custom.ext.error("write " + file + ": " + e);
        }
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
