/*
 * Static helpers for the camera screens: formatting times, mapping orientation and aspect ratio
 * codes, moving and publishing captured files, building filter config lists, and writing
 * permission alert text. Time formatting goes through one StringBuilder that is reset on each call
 * and a Formatter bound to it. getFilterList and onConfig copy the adjustment values from an
 * IMediaParamImp into VisualFilterConfig objects. The two getAlertPermissionMsg overloads share
 * one path: the Set form only pulls out the keys and hands them to the array form.
 */
package com.dalrivio.camera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Utils {
    /**
     * Extra degrees beyond the 45-degree midpoint that the angle must move before roundOrientation
     * snaps to a new quadrant.
     */
    public static final int ORIENTATION_HYSTERESIS = 5;
    private static final StringBuilder m_sbFormator = new StringBuilder();
    private static final Formatter m_formatter;
    private static final String TAG = "Utils";

    static {
        Locale locale = Locale.getDefault();
        // Bound once at class load with the default locale; every format call appends into
        // m_sbFormator, so callers must clear it first.
        m_formatter = new Formatter(m_sbFormator, locale);
    }

    /**
     * 获取应用详情页面intent
     *
     * @param packageName 包名
     * @return 应用详情页面intent
     */
    public static Intent getSettingIntent(final String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        return new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                packageURI);
    }

    /**
     * 获取应用详情页面intent
     *
     * @param packageName 上下文
     * @return 应用详情页面intent
     */
    public static Intent getSettingIntent(final Context packageName) {
        // Uses the context's own package name, so the intent opens this app's details page.
        return getSettingIntent(packageName.getPackageName());
    }

    /**
     * 跳转到应用详情
     *
     * @param packageName 包名
     */
    public static void gotoAppInfo(Context context, String packageName, int requestCode) {
        // The context is cast to Activity; a non-Activity context throws here and is caught below
        // along with any launch failure.
        try {
            ((Activity) context).startActivityForResult(getSettingIntent(packageName),
                    requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间换算符串
     */
    public static String stringForTime(long timeMs, boolean isHidHour, boolean isShowTenths) {
        // Example: 3725400 ms gives 3725 s and tenths 4, so seconds 5, minutes 2, hours 1,
        // formatted as "01:02:05.4" when tenths are shown.
        int totalSeconds = (int) (timeMs / 1000);
        // 取小数部份值
        int tenths = (int) ((timeMs % 1000) / 100);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the shared builder, so clearing it stops earlier output from
        // leaking into this result.
        m_sbFormator.setLength(0);
        // The hour field is dropped only when hours is 0 and isHidHour is false; a true isHidHour
        // always keeps it, as in "00:02:05".
        if (hours > 0 || isHidHour) {
            if (isShowTenths) {
                return m_formatter
                        .format("%02d:%02d:%02d.%1d", hours, minutes, seconds,
                                tenths).toString();
            } else {
                return m_formatter.format("%02d:%02d:%02d", hours, minutes, seconds)
                        .toString();
            }
        } else {
            if (isShowTenths) {
                return m_formatter.format("%02d:%02d.%1d", minutes, seconds, tenths)
                        .toString();
            } else {
                return m_formatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
    }

    public static View getRootView(Activity context) {
        // Returns the first child of the window's content frame, which is the view set through
        // setContentView.
        return ((ViewGroup) context.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    public static String cutFile2DCIM(Context context, String file) {
        // Only before API 29 is the file moved; on 29 and later the path comes back unchanged.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            try {
                // Only files under the parent folder of the app's external cache dir or of its
                // internal files dir are moved; any other path is returned as given.
                if (file.startsWith(context.getExternalCacheDir().getParent())
                        || file.startsWith(context.getFilesDir().getParent())) {
                    File source = new File(file);
                    File target = new File(PathUtils.getVEDCIM(), source.getName());
                    FileUtils.syncCopyFile(source, target, null);
                    // The source is deleted only after the copy call returns, and the method then
                    // returns the new path under PathUtils.getVEDCIM().
                    FileUtils.deleteAll(file);
                    LogUtil.d(TAG, "cutFile2DCIM:" + file + " > " + target.getAbsolutePath());
                    return target.getAbsolutePath();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    public static String insertToGallery(Context context, String videoFileName) {
        final Uri data = InsertToGalleryUtils.insertToGallery(context, videoFileName,
                context.getString(R.string.app_name), PathUtils.getRerativePath());
        // A content URI string comes back only on API 29+ when the insert gave a Uri; otherwise
        // the caller keeps the plain file path.
        return data != null && android.os.Build.VERSION.SDK_INT >= 29 ? data.toString() : videoFileName;
    }


    //清理临时文件
    public static void cleanTempFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        File f = new File(filePath);
        if (!f.exists()) return;
        f.delete();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The return type is taken from the assignment target, so callers get a typed view without a
     * cast.
     */
    public static <T extends View> T $(View v, int resid) {
        return v.findViewById(resid);
    }

    public static List<VisualFilterConfig> getFilterList(IMediaParamImp paramImp) {

        // Entries are added in a fixed order: adjustments first, then an optional vignette, then
        // an optional beauty config; a null paramImp gives an empty list.
        List<VisualFilterConfig> list = new ArrayList<>();
        if (paramImp != null) {

            VisualFilterConfig lookUpVFC;
            float defaultV;

            if (paramImp.getLookupConfig() != null) {
                lookUpVFC = paramImp.getLookupConfig();
                // The default value is read before resetParams, then put back after onConfig. With
                // no lookup config the default is NaN.
                defaultV = lookUpVFC.getDefaultValue();
                // The lookup config returned by paramImp is reset and then changed in place, not
                // copied.
                lookUpVFC.resetParams();
            } else {
                lookUpVFC = new VisualFilterConfig(0);
                defaultV = Float.NaN;
            }
            VisualFilterConfig adjustConfig = onConfig(lookUpVFC, paramImp);
            adjustConfig.setDefaultValue(defaultV);
            list.add(adjustConfig);

            // 暗角
            if (paramImp.getVignetteId() != -1) {
                VisualFilterConfig vignetteConfig = new VisualFilterConfig(65553);
                vignetteConfig.setDefaultValue(paramImp.getVignette());
                list.add(vignetteConfig);
            }

            if (paramImp.getBeauty() != null) {
                VisualFilterConfig picBeauty = paramImp.getBeauty();
                list.add(picBeauty);
            }
        }
        return list;
    }

    private static VisualFilterConfig onConfig(VisualFilterConfig vfc, IMediaParamImp paramImp) {
        if (vfc == null) {
            // With a null config a fresh one is made, so the result is never null.
            vfc = new VisualFilterConfig(0);
        }
        vfc.setBrightness(paramImp.getBrightness());
        vfc.setContrast(paramImp.getContrast());
        vfc.setSaturation(paramImp.getSaturation());
        vfc.setSharpen(paramImp.getSharpen());
        vfc.setTemperature(paramImp.getTemperature());
        vfc.setTint(paramImp.getTintValue());
        vfc.setHighlights(paramImp.getHighlightsValue());
        vfc.setShadows(paramImp.getShadowsValue());
        vfc.setGraininess(paramImp.getGraininess());
        vfc.setLightSensation(paramImp.getLightSensation());
        vfc.setFade(paramImp.getFade());
        vfc.setExposure(paramImp.getExposure());
        return vfc;
    }


    public static int getId() {
        // Takes the last six digits of nanoTime, so the value is 0 to 999999. Leading zeros are
        // lost, e.g. "...004217" gives 4217.
        String t = String.valueOf(System.nanoTime());
        int len = t.length();
        return Integer.parseInt(t.substring(len - 6, len));
    }

    /**
     * 方向换算
     *
     * @param orientation        方向
     * @param orientationHistory 旧方向
     * @return 换算后的方向
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        // With no previous orientation any reading is accepted and snapped at once.
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Takes the shorter way around the circle, so 350 against 0 counts as 10 degrees.
            dist = Math.min(dist, 360 - dist);
            // The angle must move at least 50 degrees from the current quadrant. Against 0, a
            // reading of 40 keeps 0, while 100 switches.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }

        if (changeOrientation) {
            // Rounds to the nearest multiple of 90: 100 gives (145/90)*90 = 90, and 330 gives 360
            // % 360 = 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * 拼接需要的权限
     */
    public static String getAlertPermissionMsg(Context context, Set<Map.Entry<String, Boolean>> listPair) {
        // Keys are taken in the set's iteration order; the Boolean values are not used.
        String[] keys = new String[listPair.size()];
        int i = 0;
        for (Map.Entry<String, Boolean> entry : listPair) {
            keys[i] = entry.getKey();
            i++;
        }
        return getAlertPermissionMsg(context, keys);
    }

    /**
     * 拼接需要的权限
     */
    public static String getAlertPermissionMsg(Context context, String[] listPair) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0, len = listPair.length; i < len; i++) {
            String key = listPair[i];
            // Granted permissions are skipped, so only missing ones are named. Keys not matched
            // below add nothing.
            if (ContextCompat.checkSelfPermission(context, key) == PackageManager.PERMISSION_GRANTED)
                continue;
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(key)) {
                buffer.append(context.getString(R.string.vecamera_permission_write_external_storage) + "、");
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(key)) {
                String text = context.getString(R.string.vecamera_permission_write_external_storage);
                // Read storage uses the same label as write storage and is added only if that
                // label is not already present.
                if (!buffer.toString().contains(text)) {
                    buffer.append(text + "、");
                }
            } else if (Manifest.permission.CAMERA.equals(key)) {
                buffer.append(context.getString(R.string.vecamera_permission_camera) + "、");
            } else if (Manifest.permission.RECORD_AUDIO.equals(key)) {
                buffer.append(context.getString(R.string.vecamera_permission_record_audio) + "、");
            } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(key)) {
                buffer.append(context.getString(R.string.vecamera_permission_read_video) + "、");
            } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(key)) {
                buffer.append(context.getString(R.string.vecamera_permission_read_photo) + "、");
            } else if (Manifest.permission.READ_MEDIA_AUDIO.equals(key)) {
                buffer.append(context.getString(R.string.vecamera_permission_read_audio) + "、");
            }
        }

        String pre = buffer.toString();
        // Drops the trailing "、" left by the last entry. If nothing was added, an empty string
        // goes into the alert message.
        if (pre.endsWith("、")) {
            pre = pre.substring(0, pre.length() - 1);
        }

        return context.getString(R.string.vecamera_permission_alert_msg, pre);
    }

    /**
     * 根据比例类型获取对应的比例
     */
    public static float getAsp(int type, Context context) {
        // Codes 0, 1, 2, 3 and 5 map to fixed width/height ratios; any other code falls through to
        // the screen-based ratio below.
        if (type == 2) {
            return 3 / 4f;
        } else if (type == 3) {
            return 4 / 3f;
        } else if (type == 5) {
            return 16 / 9f;
        } else if (type == 1) {
            return 1;
        } else if (type == 0) {
            return 0f;
        }
        DisplayMetrics metrics = CoreUtils.getMetrics(context);
        // Width over height of the current display, e.g. 1080x2400 gives 0.45, which returns
        // 36/67.
        float screenAspect = metrics.widthPixels * 1.0f / metrics.heightPixels;
        if (screenAspect < 0.5f) {//最长视频的比例
            return 36 / 67f;
        } else if (screenAspect < 9f / 17f) {
            return 60 / 109f;
        }
        return 9 / 16f;
    }


    /**
     * 震动
     */
    public static void vibration(Context mContext) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // From API 26 a 10 ms one-shot effect at default strength is used; older devices get the
        // plain 10 ms call.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(10);
        }
    }

    public static boolean isTemplateMode(int mode) {
        return mode == 4 || mode == 5;
    }

    /**
     * 毫秒转秒
     */
    public static float ms2s(int time) {
        return time / 1000f;
    }

    public static float ms2s(long time) {
        return time / 1000f;
    }

    public static int s2ms(float time) {
        // The cast cuts off the fraction, so 1.9999 s becomes 1999 ms.
        return (int) (time * 1000);
    }
}
