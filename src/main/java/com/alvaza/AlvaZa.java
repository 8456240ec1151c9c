package com.alvaza;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.LicenseServer;

import java.io.File;

/**
 * The engine's entry: initialise with the app's key; the licence server decides whether the key
 * is valid (checkAppKey).
 */
public class AlvaZa {
    public enum LoadLibraryMode {
        DEFAULT, PLUGIN
    }

    private static final String VERSION = "1.0.0";
    private static boolean licensed;
    private static String rootPath;
    private static String placeHolderPath;
    private static File pluginKit;
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.DEFAULT;

    /** Readies the core (no licence needed for that). */
    public static void initCore(Context context) {
        CoreHelper.setContext(context);
    }

    /** Sets the engine up under rootPath and asks the licence server about the key. */
    public static void initialize(Context context, String rootPath, String appKey, String appSecret,
                                  String license, boolean debug) {
        initCore(context);
        AlvaZa.rootPath = rootPath;
        if (rootPath != null) {
            new File(rootPath).mkdirs();
        }
        licensed = !TextUtils.isEmpty(appKey)
                && LicenseServer.verify(context.getPackageName(), appKey, appSecret, license);
    }

    /** True only when the licence server accepted the key. */
    public static boolean checkAppKey(Context context) {
        return licensed;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The engine is Java here and runs on every CPU. */
    public static boolean isSupportCPUArch() {
        return true;
    }

    public static String getRootPath() {
        return rootPath;
    }

    public static void setMediaPlaceHolderPath(String path) {
        placeHolderPath = path;
    }

    public static String getMediaPlaceHolderPath() {
        return placeHolderPath;
    }

    public static void setPluginKit(File dir) {
        pluginKit = dir;
    }

    public static void setLoadLibraryMode(LoadLibraryMode mode) {
        loadLibraryMode = mode;
    }

    /** Frees the engine; with clearTemp the temporary files under the root go too. */
    public static void recycle(boolean clearTemp) {
        if (clearTemp && rootPath != null) {
            FileUtils.deleteAll(new File(rootPath, "temp").getPath());
        }
    }
}
