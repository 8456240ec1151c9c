/*
 * Sets up several editing SDK entry points from an Application and routes their export requests to
 * confirmation, watermark and size dialogs. The constructor first runs initializeSdk. That method
 * resolves a storage root and passes it, with the subclass's appKey and appSecret, to each SDK's
 * initialize call. The constructor then builds an ActionConfig whose callbacks forward to this
 * class's overridable hooks. Export requests from the lite SDK arrive in one IExportCallBack that
 * picks a dialog by type, and each dialog path ends in onContinueExport with the user's choice.
 */
package com.ve.library;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.attach.Call;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvovik.api.SdkEntry;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.callback.IExportCallBack;
import com.dalrivio.camera.base.ActionConfig;
import com.dalrivio.publik.utils.SysAlertDialog;

import java.io.File;

/**
 * 功能描述: sdk文件
 */
public abstract class DalriVio {

    private Application app;

    public DalriVio(Application app) {
        // Assigned before initializeSdk because that method reads app for the debug flag, the
        // storage path and every initialize call.
        this.app = app;

        // This runs inside the superclass constructor, so appKey and appSecret are called before
        // any subclass field initializers have run; overrides must not depend on subclass instance
        // fields.
        initializeSdk();

        //集成视频编辑的接口方法调用
        new ActionConfig() {
            // Each callback of the anonymous ActionConfig just forwards to the same-named method
            // of this instance, so subclasses change behaviour by overriding those methods.
            @Override
            public void onVideoExport(Runnable onSure) {
                DalriVio.this.onVideoExport(onSure);
            }

            @Override
            public void onInsertADLoad(Activity activity, Runnable onCancel) {
                DalriVio.this.onInsertADLoad(activity, onCancel);
            }

            @Override
            public void onBannerADLoad(Context context, Call<View> onSureCall) {
                DalriVio.this.onBannerADLoad(context, onSureCall);
            }

            @Override
            public boolean onExportWithSizeDialog() {
                return DalriVio.this.onExportWithSizeDialog();
            }
        };
    }

    public void initializeSdk() {
        log("VeSdk初始化开始");
        // Debug is decided by the FLAG_DEBUGGABLE bit of the installed app, and the same flag
        // switches debug logging on in both SdkEntry classes below.
        boolean debug = isApkInDebug(app);//判断是否是debug版本

        SdkEntry.enableDebugLog(debug);//log显示

        //获取文件存储的路径--------------关键
        mStrCustomPath = getExternalFilesDirEx(app, "ve").getAbsolutePath();

        // mStrCustomPath has to be set here, before the initialize calls below, because each of
        // them receives it as its root directory.
        log("自定义根目录: " + mStrCustomPath);

        com.dalrivio.lite.api.SdkEntry.enableDebugLog(debug);

        //------------------导出监听返回监听
        com.dalrivio.lite.api.SdkEntry.initialize(app, mStrCustomPath, appKey(), appSecret(),
                new IExportCallBack() {


                    @Override
                    public void onExport(Context context, int type) {
                        // Types 1 and 3 ask for confirmation, 2 asks about the watermark, and any
                        // other value goes straight to the size dialog with composite true.
                        if (type == 1 || type == 3) {
                            DalriVio.this.onExport(context);
                        } else if (type == 2) {
                            DalriVio.this.onGifExport(context);
                        } else {
                            //导出提示大小---------<关键-----修改可直接导出
                            DalriVio.this.doSizeDialog(context, true);
                        }
                    }
                });

        //鉴权初始化,重要！
        SdkHandler sdkHandler = new SdkHandler();
        // The pelvovik SdkEntry gets its export callback from a new SdkHandler, so its export
        // requests show an AdDialog instead of the dialogs in this class.
        SdkEntry.initialize(app, mStrCustomPath, appKey(), appSecret(),
                sdkHandler.getExportCallBack());

        //百度语音识别
        if(getBaiduKey("key")!=null&&getBaiduSecret("secret")!=null){
            // getBaiduKey and getBaiduSecret return their argument by default, so the null check
            // above sees the non-null literals and passes; what reaches setBaiduKey is whatever
            // the overrides return for these names.
            com.dalrivio.lite.api.SdkEntry.setBaiduKey(getBaiduKey("YOUR_BAIDU_API_KEY"), getBaiduSecret("YOUR_BAIDU_SECRET_KEY"));
        }
        //腾讯语音识别
        if(getTencentKey("key")!=null&&getTencentSecret("secret")!=null){
            // The same Tencent pair is given to both SdkEntry and BaseSdkEntry, so an override of
            // getTencentKey or getTencentSecret affects both.
            SdkEntry.setTencentKey(getTencentKey("YOUR_TENCENT_SECRET_ID"), getTencentSecret("YOUR_TENCENT_SECRET_KEY"));
            BaseSdkEntry.setTencentKey(getTencentKey("YOUR_TENCENT_SECRET_ID"), getTencentSecret("YOUR_TENCENT_SECRET_KEY"));
        }

        // The camera SdkEntry receives only the key, not the secret, plus the same root path.
        com.dalrivio.camera.api.SdkEntry.initialize(app, appKey(),
                mStrCustomPath);

        log("VeSdk初始化结束");
    }

    public abstract String appKey();

    public abstract String appSecret();

    private String mStrCustomPath;

    /*
    * 将路径转化成文件
    */
    private File getExternalFilesDirEx(Context context, String type) {
        // Starts as null so that unmounted storage, or a null result from getExternalFilesDir,
        // falls through to the fallback below.
        File dir = null;
        //判断外部存储是否已挂载
        boolean available = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (available) {
            dir = context.getExternalFilesDir(type);//根据type文件类型获取路径
        }
        // The fallback is taken when storage is not mounted, getExternalFilesDir returned null, or
        // the path is not an existing directory; type 've' then gives a 've' folder directly under
        // the external storage root, returned without being created.
        if (null == dir || !dir.isDirectory()) {
            return new File(Environment.getExternalStorageDirectory(), type);
        }
        return dir;
    }

    /**
     * Matches the folder name used in initializeSdk, though that call passes its own literal
     * rather than this constant.
     */
    public static final String SPACE_NAME = "ve";
    /*
    * 判断编译的是否是debug版本或者是release版本
    */
    private boolean isApkInDebug(Context context) {
        // Any exception while reading the ApplicationInfo is swallowed and treated as a release
        // build.
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Default hook for ActionConfig.onVideoExport: it logs at error level and then runs onSure at
     * once, so the export proceeds with no prompt unless a subclass overrides this.
     */
    public void onVideoExport(Runnable onSure) {
        error("onVideoExport");
        onSure.run();
    }


    /**
     * The default does nothing and never runs onCancel; an override that shows an insert ad
     * decides when to call it.
     */
    public void onInsertADLoad(Activity activity, Runnable onCancel) {
    }

    /**
     * Identity by default: the name passed in is returned unchanged, and the same holds for the
     * three getters below.
     */
    public String getBaiduKey(String key) {
        return key;
    }

    public String getBaiduSecret(String secret) {
        return secret;
    }

    public String getTencentKey(String key) {
        return key;
    }

    public String getTencentSecret(String secret) {
        return secret;
    }

    /**
     * The default never invokes onSureCall, so no banner view is delivered unless this is
     * overridden.
     */
    public void onBannerADLoad(Context context, Call<View> onSureCall) {
    }

    /**
     * Both log helpers use the same tag and return their text, so a call can also be used inline
     * as a value.
     */
    public static String log(String text) {
        Log.i("android.support.ext", text);
        return text;
    }

    public static String error(String text) {
        Log.e("android.support.ext", text);
        return text;
    }

    //底部弹出框确定视频导出大小尺寸
    public interface ExportVideoSizeListener {
        /**
         * Receives 480, 720 or 1080 from the size dialog.
         */
        void onSure(int exportSize);
    }

    /**
     * Builds the size picker from the dialog style and layout in R; only the three views wired
     * below react to taps.
     */
    private void showExportVideoSizeDialog(Context context, final ExportVideoSizeListener listener) {
        final Dialog customizeDialog = new Dialog(context,
                R.style.dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.export_size_dialog, null);

        customizeDialog.setContentView(dialogView);
        customizeDialog.show();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed on every tap before the listener runs, even for an id
                // that matches none of the branches.
                customizeDialog.dismiss();
                int id = v.getId();
                if (id == R.id.tv480p) {
                    listener.onSure(480);
                } else if (id == R.id.tv720p) {
                    listener.onSure(720);
                } else if (id == R.id.tv1080p) {
                    listener.onSure(1080);
                }
            }
        };
        dialogView.findViewById(R.id.tv480p).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.tv720p).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.tv1080p).setOnClickListener(onClickListener);
    }

    /**
     * The default of true makes doSizeDialog show the picker; returning false skips the picker and
     * exports at 1080.
     */
    public boolean onExportWithSizeDialog() {
        return true;
    }

    /**
     * Confirmation for export types 1 and 3: '是' continues the export through the lite SdkEntry,
     * while '否' makes no call at all.
     */
    private void onExport(Context context) {
        Dialog dialog = SysAlertDialog.showAlertDialog(context,
                "确认导出?",
                "是",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {//这个是dialog弹出的点击事件，
                        com.dalrivio.lite.api.SdkEntry.onContinueExport(context);//这个是确定点击后调用onContinueExport继续导出视频
                    }
                },
                "否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {

                    }
                }
        );
        // With both flags off, back presses and outside taps cannot close the dialog, so only one
        // of the two buttons ends it.
        dialog.setCanceledOnTouchOutside(false);//取消触击事件
        dialog.setCancelable(false);//禁止取消弹窗
    }


    /**
     * Watermark choice for type 2: both answers continue the export, passing true for '是' and
     * false for '否' as the boolean argument.
     */
    private void onGifExport(Context context) {

        Dialog dialog = SysAlertDialog.showAlertDialog(context,
                "是否保留水印?",
                "是",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {//这个是dialog弹出的点击事件，
                        com.dalrivio.lite.api.SdkEntry.onContinueExport(context, true);//这个是确定点击后调用onContinueExport继续导出视频
                    }
                },
                "否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        com.dalrivio.lite.api.SdkEntry.onContinueExport(context, false);//不保留水印继续导出
                    }
                }
        );
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);//禁止取消弹窗
    }

    /**
     * 弹窗
     *
     * @param context       上下文
     * @param composite     导出的视频是否有水印
     */
    private void doSizeDialog(Context context, boolean composite) {
        // Asks ActionConfig.get() rather than this class directly, so the answer comes from
        // whichever ActionConfig that returns.
        if (ActionConfig.get().onExportWithSizeDialog()) {
            showExportVideoSizeDialog(context, new ExportVideoSizeListener() {
                @Override
                public void onSure(int exportSize) {
                    // composite is captured from the caller, and the only caller in this class
                    // passes true, so only the size varies with the tap.
                    com.dalrivio.lite.api.SdkEntry.onContinueExport(context, composite, exportSize);//确定后调用onContinueExport继续导出
                }
            });
        } else {
            // Without the picker, the export continues straight away at size 1080.
            com.dalrivio.lite.api.SdkEntry.onContinueExport(context, composite, 1080);
        }
    }

}
