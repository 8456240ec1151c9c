package assets;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a resource path: "asset://name" or a relative name from the app's assets, anything else
 * as a file.
 */
public final class AssetLoader {
    private static final String ASSET = "asset://";

    private AssetLoader() {
    }

    public static InputStream open(Context context, String path) throws IOException {
        if (path == null) throw new IOException("No path");
        if (path.startsWith(ASSET)) return context.getAssets().open(path.substring(ASSET.length()));
        if (!path.startsWith("/")) return context.getAssets().open(path);
        return new FileInputStream(path);
    }
}
