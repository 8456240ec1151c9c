/*
 * Static device and display helpers, plus persistence of the chosen ASR model key in the private
 * SharedPreferences file "name". getAsrModel reads the stored key or a language-based default, and
 * getWhisperPath turns it into a backend identifier or a local model path. saveAsrModel writes the
 * key that the getters read.
 */
package com.ve.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.utils.PathUtils;
import com.ve.library.asr.AsrViewModel;
import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.FileUtils;

public class Util {
    public static final String SHARED_NAME = "name";
    public static final String SHARED_TRACK = "track";
    private static final String SHARED_WHISPER = "_whisperX1";

    private Util() {

    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 10dp at density 2.75 gives 27.5, which rounds
        // to 28.
        return Math.round(dp * scale);
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getVersion() {
        StringBuilder sb = new StringBuilder();
        // Yields "1.0", a newline, the SDK version, a newline, then brand, model, release and API
        // level, with " 64Bit" appended on 64-bit processes.
        sb.append("1.0")
                .append("\n")
                .append(AlvaZa.getVersion())
                .append("\n").append(Build.BRAND).append(" ")
                .append(Build.MODEL).append(" ").append(Build.VERSION.RELEASE).append(" ")
                .append(Build.VERSION.SDK_INT);
        if (is64Bit()) {
            sb.append(" 64Bit");
        }
        return sb.toString();
    }

    public static String getVersionNew() {
        StringBuilder sb = new StringBuilder();
        sb.append("1.0");
        return sb.toString();
    }

    public static boolean is64Bit() {
        // Android O and later asks Process directly; M through N checks whether os.arch contains
        // "64"; older versions always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return android.os.Process.is64Bit();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String abi = System.getProperty("os.arch");
            return abi != null && abi.contains("64");
        }
        return false;
    }

    public static boolean isPad(Context context) {
        int sl = context.getResources().getConfiguration().screenLayout;
        // Masks the size bits, so large and xlarge layouts count as a pad.
        return (sl & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void saveAsrModel(Context context, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHARED_WHISPER, value);
        // apply writes asynchronously; the in-memory value is visible to getData at once.
        editor.apply();
    }
    private static String getData(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static String getDefaultPrivateCloud(Context context) {
        // Chinese locales default to "funasr" and all others to "fast-whisper".
        return ChangeLanguageHelper.isZh(context) ? "funasr" : "fast-whisper";
    }

    public static String getAsrModel(Context context) {
        return getData(context, SHARED_WHISPER, getDefaultPrivateCloud(context));
    }

    public static String getWhisperPath(Context context) {
        String value = getAsrModel(context);
        // ASR_TENCENT's key maps to "asr_tencent".
        if (AsrViewModel.TENCENT_KEY.equals(value)) {
            return "asr_tencent";
        }
        // Either private-cloud key resolves to the current language's default rather than the
        // stored key; for example, a stored "fast-whisper" on a Chinese locale returns "funasr".
        if (TextUtils.equals("funasr", value) || TextUtils.equals("fast-whisper", value)) {
            return getDefaultPrivateCloud(context);
        }
        // Any other value is taken as a local model name. Its path is returned only if the file
        // exists; otherwise, or after a RuntimeException, the result is null.
        try {
            String path = PathUtils.getAssetPath(value);
            if (FileUtils.isExist(path)) {
                return path;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
