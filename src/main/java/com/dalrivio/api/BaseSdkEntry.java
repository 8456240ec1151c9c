/*
 * The static entry point of the editing SDK. initialize sets up AlvaZa, the root path, the
 * managers and the databases once. onExitApp tears them down and clears the initialized flag.
 * record(context, tabId), selectMedia, recorderSelectMedia and playVideo each pass appKeyIsInvalid
 * before they launch their screen, so they need a successful initialize first. State is shared
 * through static fields: mContext, mIsInitialized, mIsAutoDebugEnabled and a lazily created
 * SdkService. onContinueExport signals through a local broadcast, and the cache helpers work on
 * the thumbnail cache and Glide.
 */
package com.dalrivio.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.api.callback.TokenCallback;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.VideoPreviewActivity;
import com.dalrivio.publik.database.DraftData;
import com.dalrivio.publik.database.EffectData;
import com.dalrivio.publik.database.StickerData;
import com.dalrivio.publik.database.SubData;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.mvp.model.SubtitleFragmentModel;
import com.dalrivio.publik.mvp.model.VoiceTextModel;
import com.dalrivio.publik.net.SubUtils;
import com.dalrivio.publik.tts.TtsBasic;
import com.dalrivio.publik.utils.AppConfiguration;
import com.dalrivio.publik.utils.EffectManager;
import com.dalrivio.publik.utils.MaskManager;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.publik.utils.PathUtils;
import com.dalrivio.publik.utils.TransitionManager;
import com.dalrivio.publik.utils.Utils;
import com.dalrivio.publik.utils.cache.ThumbNailCache;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: SDK入口
 */
public class BaseSdkEntry {

    /**
     * Export type codes 0 to 3. ExportType below is retained only in source.
     */
    public final static int EXPORT_VIDEO = 0;        //单个视频导出
    public final static int EXPORT_COMPRESS = 1;    //视频压缩
    public final static int EXPORT_GIF = 2;            //导出动图
    public final static int EXPORT_V2A = 3;            //视频档案

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExportType {
    }


    public final static String EDIT_RESULT = "edit_result";    //edit导出标记
    public final static String ALBUM_RESULT = "album_result";//相册
    /**
     * Result codes for going from the camera screen to the album screen and back.
     */
    public static final int RESULT_CAMERA_TO_ALBUM = 10;    //相机 ->相册
    public static final int RESULT_ALBUM_TO_CAMERA = 11;    //相册 ->相机

    // 定义了给哪个界面传输视频数据
    public final static int RESULT_TYPE_VIDEO = 0;
    public final static int RESULT_TYPE_VIDEO_EDIT = 1;

    public final static String TAG = "BaseSdkEntry";
    /**
     * MSG_EXPORT is the broadcast action that onContinueExport sends. The two keys after it name
     * the extras it carries: the watermark flag and the aspect-ratio int.
     */
    public static final String MSG_EXPORT = "msg_export";
    public static final String EXPORT_WITH_WATERMARK = "export_with_watermark";
    public static final String EXPORT_VIDEO_WH = "export_video_wh";
    /**
     * Logged by appKeyIsInvalid when initialize has not succeeded; the next message is logged when
     * the CPU architecture check fails.
     */
    private final static String SDK_NOT_INITIALIZED_INFO = "VEUISdk not initialized!";
    private final static String NOT_SUPPORTED_CPU_ARCH = "Not supported CPU architecture!";
    public static final String INTENT_KEY_ACTION = "intent_key_action";
    public static final String INTENT_KEY_MEDIA_MIME = "mime_type";
    public static final String MEDIA_PATH_LIST = "media_path_list";//相册界面 

    //以下字段，是由接口处传递进来的参数
    /**从接口处传递进来的视频,需要进行切割的</br>*/
    public static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path";
    /**从接口处传递进来视频或者图片, 切割后返回结果的类型(视频/图片) </br>*/
    public static final String TRIM_RETURN_TYPE = "trim_return_type";
    /**从接口处传递进来的视频,需要进行切割时,开始的时间</br>*/
    public static final String TRIM_START_TIME = "trim_start_time";
    /**从接口处传递进来的视频,需要进行切割时,结束的时间</br>*/
    public static final String TRIM_END_TIME = "trim_end_time";//接口界面 -> 切割页面
    /**切割视频,返回切割后的视频的路径 </br>*/
    public static final String TRIM_MEDIA_PATH = "trim_media_path";
    /**切割之后返回对应的时间值</br>*/
    public static final String TRIM_RETURN = "trim_return";
    /** 从接口处传来,是否使用自定义裁剪. 开启该功能,点击确定就会返回对应的rect,rect是原视频的坐标上面的值. */
    public static final String TRIM_CROP_RECT = "trim_crop_rect";
    public static final String INTENT_KEY_VIDEO_LIST_PATH = "intent_key_video_list_path";
    //参数: String
    //此处进入,传的是视频的列表文件,不能和INTENT_KEY_VIDEO_PATH 同时赋值
    /**是否需要faceu图标控制权*/
    public static final String INTENT_KEY_FACEU = "intent_key_faceu";
    /**相机录制完毕，跳入进入的界面*/
    public static final String INTENT_KEY_USE_MV_EDIT = "intent_key_use_mv_edit";
    public static final String INTENT_KEY_PICTURE_PATH = "intent_key_picture_path";
    /**
     * These export codes are a separate set from the EXPORT_* codes above and reuse some of the
     * same numbers. For example, 3 is both EDIT_EXPORT and EXPORT_V2A.
     */
    public static final int EDIT_EXPORT = 3;//视频导出,进入主界面
    public static final int TRIMVIDEO_EXPORT = 4;//从拍摄编辑进来，第四个按钮
    public static final int TRIMVIDEO_DURATION_EXPORT = 5;//从拍摄编辑进来，第四个按钮
    public static final int CAMERA_EDIT_EXPORT = 2;//单个视频导出
    public static final int CAMERA_EXPORT = 1;    //视频导出
    /**
     * Set to true inside initialize once AlvaZa, Utils, the export callback and ModeDataUtils are
     * set up. onExitApp clears it. While it is true, initialize returns at once.
     */
    private static boolean mIsInitialized = false;
    /**
     * Passed to AlvaZa only inside initialize, so it must be set before initialize to take effect.
     */
    private static boolean mIsAutoDebugEnabled = false;
    /**
     * The application context that initialize stores. clearCache and onExitApp read it, so it is
     * null until initialize has run.
     */
    public static Context mContext;

    /**
     * 开启Debug模式
     * </p>
     *
     * @param isEnable true:开启 false:关闭
     */
    public static void enableDebugLog(boolean isEnable) {
        mIsAutoDebugEnabled = isEnable;
    }

    /**
     * 获取VECoreSDk版本号
     */
    public static String getVersion() {
        // Passes straight through to AlvaZa, as do the next two setters; none of them checks the
        // initialized flag.
        return AlvaZa.getVersion();
    }

    /**
     * 内部接口，客户无需关注
     */
    public static void setPluginKit(File dir) {
        AlvaZa.setPluginKit(dir);
    }

    /**
     * 设置设备兼容模型
     */
    public static void setLoadLibraryMode(AlvaZa.LoadLibraryMode mode) {
        AlvaZa.setLoadLibraryMode(mode);
    }

    /**
     * 初始化
     */
    public static boolean initialize(Context context, String customRootPath, String appKey, String secRet) {
        // Every shorter overload fills its missing arguments with null and delegates to the
        // six-argument initialize.
        return initialize(context, customRootPath, appKey, secRet, null, null);
    }

    /**
     * 初始化
     */
    public static boolean initialize(
            Context context,
            String customRootPath,
            String appKey,
            String secRet,
            IExportCallBack callBack) {
        return initialize(context, customRootPath, appKey, secRet, null, callBack);
    }

    /**
     * 初始化
     */
    public static boolean initialize(
            Context context,
            String appKey,
            String secRet,
            IExportCallBack callBack) {
        return initialize(context, null, appKey, secRet, null, callBack);
    }

    /**
     * 初始化
     */
    public static boolean initialize(
            Context context,
            String customRootPath,
            String appKey,
            String secRet,
            String liCense) {
        return initialize(context, customRootPath, appKey, secRet, liCense, null);
    }

    /**
     * 初始化
     *
     * @param context   Application级别的Context
     * @param customRootPath    SDK根目录(为空采用默认目录)
     * @param appKey    平台申请的APPKey
     * @param secRet    平台申请的SecRet
     * @param liCense   平台申请的License License字符串或文件路径
     * @param callBack  导出回调
     */
    public static boolean initialize(
            Context context,
            String customRootPath,
            String appKey,
            String secRet,
            String liCense,
            IExportCallBack callBack) {
        // A second call returns true without using its arguments. A new root path or callback is
        // ignored until onExitApp clears the flag.
        if (isInitialized()) {
            Log.w(TAG, "veuisdk is initialized");
            return true;
        }

        try {
            // Only the application context is kept in the static field, never the context passed
            // in.
            Context applicationContext = context.getApplicationContext();
            mContext = applicationContext;
            AppConfiguration.initContext(mContext);
            // A null or empty root path falls back to the app-specific external files directory
            // "ve".
            if (TextUtils.isEmpty(customRootPath)) {
                //为SDK配置根路径
                String defaultRootPath = mContext.getExternalFilesDir("ve").getPath();
                customRootPath = defaultRootPath;
            } else {
                // From API 29 on, a custom root is kept only if it starts with the parent of the
                // external cache dir or the parent of the internal cache dir. Any other path is
                // replaced with the default and logged. Below API 29, any custom path is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android判断 Q为29
                    String cachePath = mContext.getExternalCacheDir().getParent();
                    String internalPath = mContext.getCacheDir().getParent();
                    if (customRootPath.startsWith(cachePath) || customRootPath.startsWith(internalPath)) {//true 为内部存储

                    } else {//SDCard存储
                        customRootPath = mContext.getExternalFilesDir("ve").getPath();//默认根目录
                        Log.e(TAG, "initialize:  customRootPath error !  Set to ：" + customRootPath);
                    }
                }
            }
            AlvaZa.initialize(
                    applicationContext,
                    customRootPath,//SDK的根路径，包括临时文件、字体、水印、贴图收藏等
                    appKey,
                    secRet,
                    liCense,
                    mIsAutoDebugEnabled
            );

            AlvaZa.setMediaPlaceHolderPath("asset://placeholder.png");
            // Utils receives the same resolved root path that AlvaZa received.
            Utils.initialize(applicationContext, customRootPath);

            // callBack is null when an overload that omits it was used.
            SdkEntryHandler.getInstance().setIExportCallBack(callBack);
            ModeDataUtils.init(appKey,applicationContext);
            mIsInitialized = true;

            EffectManager.getInstance().init(mContext);
            TransitionManager.getInstance().init(mContext);
            MaskManager.getInstance().init(mContext);
            SubData.getInstance().initilize(mContext);
            TTFData.getInstance().initilize(mContext);
            SubUtils.getInstance().initDown(true);
            return true;
        } catch (IllegalAccessError e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 配置腾讯唇语识别appId，和key
     * @param appId
     * @param appKey
     * @param token
     */
    @Deprecated
    public static void setTencentKey(String appId, String appKey, String token) {
        // The appId argument is dropped; only appKey and token reach the models.
        setTencentKey(appKey, token);
    }

    /**
     * 配置腾讯唇语识别appId，和key
     * @param appKey
     * @param token
     */
    public static void setTencentKey( String appKey, String token) {
        // Both models get the same key and token; VoiceTextModel gets a null callback.
        SubtitleFragmentModel.setKey(appKey, token);
        VoiceTextModel.setKey(appKey, token,null);
    }

    /**
     * 配置腾讯唇语识别appId，和key
     *
     * @param callback
     */
    public static void setTencentCallback(TokenCallback callback) {
        // VoiceTextModel receives the callback with a null key and a null token.
        SubtitleFragmentModel.setCallback(callback);
        VoiceTextModel.setKey(null, null, callback);
    }

    /**
     * 配置阿里ttsAppKey 、AccessKeyId accessKeySecret
     * @param ttsAppKey
     * @param AccessKeyId
     * @param accessKeySecret
     */
    public static void setALIKey(String ttsAppKey, String AccessKeyId, String accessKeySecret) {
        TtsBasic.setKey(ttsAppKey, AccessKeyId, accessKeySecret);
    }


    /**
     * Reports the flag only; it says nothing about whether the managers started after it was set.
     */
    public static boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * 检查当前CPU架构是否支持
     */
    public static boolean isSupportCPUArch() {
        return AlvaZa.isSupportCPUArch();
    }

    /**
     * Creates the shared service on first use. onExitApp resets it and nulls the field, so the
     * next call builds a new one.
     */
    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /**
     * 1.录制 如果不滑片段，就不传2
     * 2.录制编辑  如果某个地方不滑，就传某个地方
     */
    @Deprecated
    public static void record(Context context, boolean cameraRecorder, int tabId) {
        //编辑模式,选中单选
        SdkEntry.record(context, tabId);
    }
    /**
     * Returns true, meaning the caller must stop, in one of three cases checked in this order: an
     * unsupported CPU, which also shows a toast; an SDK that is not initialized; or an app key
     * that AlvaZa rejects.
     */
    public static boolean appKeyIsInvalid(Context context){
        // 获取是否支持
        if (!AlvaZa.isSupportCPUArch()) {
            Log.e(TAG, NOT_SUPPORTED_CPU_ARCH);
            Utils.autoToastNomal(context, context.getString(R.string.not_support_cup_arch));
            return true;
        }
        if (isInitialized() == false) {
            Log.e(TAG, SDK_NOT_INITIALIZED_INFO);
            return true;
        }
        return AlvaZa.checkAppKey(context) == false;
    }

    /**
     * 1.录制 如果不滑片段，就不传2
     * 2.录制编辑  如果某个地方不滑，就传某个地方
     */
    public static void record(Context context, int tabId) {
        //编辑模式,选中单选
        if(BaseSdkEntry.appKeyIsInvalid(context)){
            return;
        }
        SdkEntry.record(context, tabId);

    }

    /**
     * 以单选的模式进入相册
     */
    public static void selectMedia(Context context, int requestCode) {
        if(BaseSdkEntry.appKeyIsInvalid(context)){
            return;
        }
        // Below API 16 only an error is logged. Above it the context is cast to Activity, so a
        // non-Activity context throws ClassCastException.
        if (CoreUtils.hasJellyBean()) {
            Intent intent = SelectMediaActivity.createSelectMediaIntent(context);
            // When the UI config allows editing by picture, the album opens with image adding
            // enabled and with show_first_all set to false.
            if (getSdkService().getUIConfig().openEditbyPicture) {
                intent.putExtra("edit.addmenu.addimage", true);
                intent.putExtra("show_first_all", false);
            }
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            Log.e(TAG, LOW_API_LEVEL_16);
        }
    }

    /**录屏添加素材*/
    public static void recorderSelectMedia(Context context, int requestCode) {
        if(BaseSdkEntry.appKeyIsInvalid(context)){
            return;
        }
        if (CoreUtils.hasJellyBean()) {
            Intent intent = SelectMediaActivity.createSelectMediaIntent(context);
            // This entry always opens the album in append mode.
            intent.putExtra("action_append", true);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            Log.e(TAG, LOW_API_LEVEL_16);
        }
    }

    /**
     * 用户配置是否可多选
     */
    public static void selectMedia(Context context, boolean isAdd, int requestCode) {
        if(BaseSdkEntry.appKeyIsInvalid(context)){
            return;
        }
        if (CoreUtils.hasJellyBean()) {
            Intent intent = SelectMediaActivity.createSelectMediaIntent(context);
            if (getSdkService().getUIConfig().openEditbyPicture) {
                intent.putExtra("edit.addmenu.addimage", true);
                intent.putExtra("show_first_all", false);
            }
            // isAdd sets append mode; the picture-edit extras match the single-choice overload.
            intent.putExtra("action_append", isAdd);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            Log.e(TAG, LOW_API_LEVEL_16);
        }
    }

    /**
     * 以单选的模式进入相册
     */
    public static void selectMedia(Context context) {
        // A requestCode of -1 makes startActivityForResult act like startActivity, so no result
        // comes back.
        selectMedia(context, -1);
    }

    /**
     * Both playVideo overloads run the same app key and API level checks before opening the
     * preview screen.
     */
    public static void playVideo(Context context, String videoPath) {
        if(BaseSdkEntry.appKeyIsInvalid(context)){
            return;
        }
        if (CoreUtils.hasJellyBean()) {
            VideoPreviewActivity.gotoPlay(context, videoPath, -1);
        } else {
            Log.e(TAG, LOW_API_LEVEL_16);
        }

    }

    public static void playVideo(Context context, ArrayList list) {
        if(BaseSdkEntry.appKeyIsInvalid(context)){
            return;
        }
        if (CoreUtils.hasJellyBean()) {
            VideoPreviewActivity.gotoPlay(context, list);
        } else {
            Log.e(TAG, LOW_API_LEVEL_16);
        }
    }

    /**
     * 清空缓存
     */
    public static void clearCache() {
        // Points the thumbnail cache at its path, deletes its files and releases it. Glide's
        // memory cache is cleared on the calling thread.
        ThumbNailCache.getInstance().init(PathUtils.getThumbNail());
        ThumbNailCache.getInstance().delete();
        ThumbNailCache.getInstance().recycle();
        Glide.get(mContext).clearMemory();
        // Glide's clearDiskCache must not run on the main thread, so it goes to a pool thread and
        // may finish after this method returns.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                Glide.get(mContext).clearDiskCache();
            }
        });

    }

    /**
     * 获取缓存大小
     */
    public static long getCacheSize() {
        // Uses the same init and recycle pairing as clearCache. Only the thumbnail cache is
        // counted; Glide's caches are not included.
        ThumbNailCache.getInstance().init(PathUtils.getThumbNail());
        long size = ThumbNailCache.getInstance().size();
        ThumbNailCache.getInstance().recycle();
        return size;
    }

    /**
     * 继续导出的操作
     */
    public static void onContinueExport(Context context) {
        // Defaults are watermark on and an aspect ratio of 0.
        onContinueExport(context, true, 0);
    }

    /**
     * 继续导出操作
     */
    public static void onContinueExport(Context context, boolean isWithWatermark) {
        onContinueExport(context, isWithWatermark, 0);
    }

    /**
     * 继续导出操作
     */
    public static void onContinueExport(Context context, boolean isWithWatermark, int videoAspectRatio) {
        // A local broadcast inside this process. Only receivers registered for MSG_EXPORT get it,
        // and nothing happens if none is registered.
        Intent exportIntent = new Intent(MSG_EXPORT);
        exportIntent.putExtra(EXPORT_WITH_WATERMARK, isWithWatermark);
        exportIntent.putExtra(EXPORT_VIDEO_WH, videoAspectRatio);
        LocalBroadcastManager.getInstance(context).sendBroadcast(exportIntent);
    }

    /**
     * Public, and also reached through getSdkService, which fills it lazily.
     */
    public static SdkService sdkService;

    /**
     * 退出APp
     */
    public static void onExitApp(Context context) {
        //退出应用,终止导出, 清空缓存的数据
        //获取草稿箱里面的数据, 判断是否存在草稿.不存在就清空Temp文件
        boolean isExistDraft = false;
        // The draft check must come before the databases close and before AlvaZa.recycle, whose
        // argument depends on it.
        DraftData.getInstance().initilize(mContext);
        List allDraft = DraftData.getInstance().getAll(0);
        // A null or empty draft list counts as no draft. In that case AlvaZa.recycle receives true
        // and the temp files are cleared at the end.
        if (allDraft != null && allDraft.size() > 0) {
            isExistDraft = true;
        }
        //回收所有.
        TTFData.getInstance().close();
        // The databases close before RecorderCore and AlvaZa are released; initialize opens
        // SubData and TTFData again on the next run.
        SubData.getInstance().close();
        StickerData.getInstance().close();
        DraftData.getInstance().close();
        EffectData.getInstance().close();
        RecorderCore.onDestory();
        AlvaZa.recycle(!isExistDraft);
        // The service is reset before the field is nulled, so the next getSdkService call starts
        // from a new instance.
        SdkService service = getSdkService();
        HttpClient.ShutDown();
        if (service != null) {
            service.reset();
        }
        sdkService = null;
        // Once the flag is false, initialize runs in full again and appKeyIsInvalid blocks the
        // launch methods.
        mIsInitialized = false;
        MaskManager.getInstance().recycle();
        // mContext is not cleared, so Glide still gets a context here and on later cache calls.
        Glide.get(mContext).clearMemory();
        /** 清理Temp所有的文件*/
        if (!isExistDraft) { //表示,不存在草稿
            // Temp files are deleted on a pool thread, so the deletion may still be running after
            // this method has returned.
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    PathUtils.clearTemp();
                }
            });
        }

    }
    public static final String LOW_API_LEVEL_16 = "Low API level, need 16+.";
    public static final String LOW_API_LEVEL_18 = "Low API level, need 18+.";


}
