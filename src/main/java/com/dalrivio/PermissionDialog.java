/*
 * Puts a feature behind Android runtime permissions and shows an explanation dialog next to the
 * system prompt. Each public getPermissions and getStoragePermission entry point gets a
 * PermissionMediator from an activity or a fragment and hands it to one private flow. If every
 * permission is already granted, the callback runs at once. Otherwise a PermissionDialog is built
 * with an info row for each missing group: storage, camera or audio. Permissions the system prompt
 * denies are recorded in a shared Share store. A recorded denial makes later dialogs open the app
 * settings instead of asking again. storagePermission chooses the storage set by API level.
 */
package com.dalrivio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.custom.ext;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.tool.Share;
import android.support.tool.Sys;
import android.support.ui.CustomDialog;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionMediator;
import com.permissionx.guolindev.PermissionX;
import com.dalrivio.camera.R;

public class PermissionDialog extends CustomDialog {

    /**
     * Created lazily by getPermissionDenied and held in a static field, so it lives as long as the
     * class. It maps a permission name to true once the system prompt has denied it. Nothing in
     * this class writes false back, so a recorded denial stays.
     */
    private static Share permissionDenied;

    public LinearLayout layout;
    /**
     * The container that addLayout fills. It only exists after initContent has run in the
     * constructor.
     */
    public LinearLayout info;
    public LinearLayout tool;
    public TextView cancel, ok;

    /**
     * The root layout is created inline before initContent fills it. denied only changes the ok
     * button's label; the action behind the button is always enable.
     */
    public PermissionDialog(Activity activity, String title, boolean denied, Runnable enable) {
        super(activity);
        contentView(layout = new LinearLayout(context).vertical(), new Pos(dp(270), Pos.CONTENT).toHCenter().toTop(50));
        cancelable(false).shadow(0.6f);
        initContent(title, denied, enable);
    }

    /**
     * The store is opened with the first context that reaches this method; contexts passed on
     * later calls are not used.
     */
    private static Share getPermissionDenied(Context context) {
        if (permissionDenied == null) {
            permissionDenied = new Share(context, "permission");
        }
        return permissionDenied;
    }

    /**
     * checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so any result
     * other than -1 counts as granted.
     */
    private static boolean checkPermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result != -1;
    }

    /**
     * Stops at the first permission that is not granted. An empty list returns true, so the flow
     * runs enable without any prompt.
     */
    private static boolean checkPermissions(Context context, ArrayList<String> permission) {
        for (String item : permission) {
            ext.error("检查权限是否已授权=" + item);
            if (!checkPermission(context, item)) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkPermissionDenied(Context context, String permission) {
        return getPermissionDenied(context).getBoolean(permission, false);
    }

    /**
     * Returns true as soon as any single permission in the list has a recorded denial, even if the
     * others were never asked. An empty list returns false.
     */
    private static boolean checkPermissionsDenied(Context context, ArrayList<String> permission) {
        for (String item : permission) {
            if (checkPermissionDenied(context, item)) {
                ext.error("未授权：" + item);
                return true;
            }
        }
        return false;
    }

    /**
     * If everything is already granted, enable runs at once and no dialog appears. Otherwise the
     * explanation dialog is shown and a system request starts together with it, unless a denial was
     * recorded earlier: then the dialog's button opens the settings (otherwise it requests again).
     */
    private static void getPermissions(Activity activity, PermissionMediator mediator, Runnable enable, ArrayList<String> permission) {
        if (checkPermissions(activity, permission)) {
            //整体都已经授权
            enable.run();
        } else {
            // Computed once, when the dialog is built. It chooses the button label and decides
            // whether the immediate system request below is skipped.
            boolean denied = checkPermissionsDenied(activity, permission);
            // The button callback reads the denial store again at the moment it is pressed, rather
            // than reusing denied. It then either opens the settings or starts a fresh request
            // with the same list.
            PermissionDialog dialog = new PermissionDialog(activity, activity.getString(R.string.app_name), denied, () -> {
                if (checkPermissionsDenied(activity, permission)) {
                    //跳转到设置界面
                    Sys.openSetting(activity, 0);
                } else {
                    //申请权限
                    mediator.permissions(permission).request((allGranted, grantedList, deniedList) -> {
                        //静默判断授权成功
                        if (allGranted) {
                            //已授权
                            enable.run();
                        } else {
                            //有权限未授权
                            for (String deniedItem : deniedList) {
                                // Each denied name is stored as true. On the next call the whole
                                // list counts as denied, so the dialog offers the settings instead
                                // of a new request.
                                getPermissionDenied(activity).putBoolean(deniedItem, true);
                            }
                        }
                    });
                }
            });

            // authorized collects the permissions not yet granted. Only this list decides which
            // info rows are added, so rows for granted permissions never appear.
            ArrayList<String> authorized = new ArrayList<>();
            for (String item : permission) {
                if (checkPermission(activity, item)) {
                    //已授权
                } else {
                    //未授权
                    authorized.add(item);
                }
            }

            //授权说明 初始化界面
            if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, authorized) || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, authorized) || hasPermission(Manifest.permission.READ_MEDIA_IMAGES, authorized)) {
                // A single storage row stands for any of the three storage permissions. Example:
                // on API 33 with READ_MEDIA_IMAGES missing, the row appears. If READ_MEDIA_VIDEO
                // is the only missing one, none of the three names matches and no storage row is
                // added.
                dialog.addLayout(new StorageLayout(activity));
            }
            if (hasPermission(Manifest.permission.CAMERA, authorized)) {
                dialog.addLayout(new CameraLayout(activity));
            }
            if (hasPermission(Manifest.permission.RECORD_AUDIO, authorized)) {
                dialog.addLayout(new RecordLayout(activity));
            }
            // The dialog is shown before the system prompt opens, so the explanation is visible
            // beside it. After a denial the system asks no more: the dialog's button leads to the
            // settings instead.
            dialog.show();
            // In this branch nothing dismisses the dialog from here; it closes only through the
            // cancel button or the settings button.
            if (denied) {
                return;
            }
            // When the system answers, the callback dismisses the dialog whatever the result, then
            // either runs enable or records the denials.
            mediator.permissions(permission).request((allGranted, grantedList, deniedList) -> {
                //静默判断授权成功
                dialog.dismiss();
                if (allGranted) {
                    //已授权
                    enable.run();
                } else {
                    //有权限未授权
                    for (String deniedItem : deniedList) {
                        getPermissionDenied(activity).putBoolean(deniedItem, true);
                    }
                }
            });
        }
    }

    /**
     * A linear scan with exact string equality; an empty list returns false.
     */
    private static boolean hasPermission(String target, ArrayList<String> permission) {
        for (String item : permission) {
            if (item.equals(target)) return true;
        }
        return false;
    }

    /**
     * 多种权限 申请
     */
    public static void getPermissions(FragmentActivity activity, Runnable enable, ArrayList<String> permission) {
        // The mediator is built from the host, so the system request goes through the activity or
        // the fragment that PermissionX.init received.
        getPermissions(activity, PermissionX.init(activity), enable, permission);
    }

    public static void getPermissions(Fragment fragment, Runnable enable, ArrayList<String> permission) {
        // Checks and the dialog use the fragment's activity, while the request itself goes through
        // the fragment.
        getPermissions(fragment.getActivity(), PermissionX.init(fragment), enable, permission);
    }

    /**
     * Android 13以后 需要单独 申请存储权限
     */
    public static void getStoragePermission(FragmentActivity activity, Runnable enable) {
        // Same flow as getPermissions, with the list that storagePermission returns for the
        // running API level.
        getPermissions(activity, PermissionX.init(activity), enable, storagePermission());
    }

    public static void getStoragePermission(Fragment fragment, Runnable enable) {
        getPermissions(fragment.getActivity(), PermissionX.init(fragment), enable, storagePermission());
    }

    /**
     * Android 13以后 需要单独 申请存储权限
     */
    public static ArrayList<String> storagePermission() {
        // API 33 is Android 13, where reading images and videos needs READ_MEDIA_IMAGES and READ_MEDIA_VIDEO.
        if (Build.VERSION.SDK_INT >= 33) {
            return new ArrayList<String>().a(Manifest.permission.READ_MEDIA_IMAGES).a(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            // Below API 33 the list holds READ_EXTERNAL_STORAGE alone.
            return new ArrayList<String>().a(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds, top to bottom: title, hint, the info container that addLayout fills, a divider, and
     * the button row (cancel; go on: request again, or open the settings after a denial).
     */
    private void initContent(String title, boolean denied, Runnable enable) {
        // Gives the root a white background with 10dp rounded corners.
        layout.back(new Style(Color.WHITE).radius(dp(10)));
        //标题
        layout.add(new TextView(context).txt("权限请求说明").size(sp(18)).paintFakeBold(), new Poi().top(dp(20)).toHCenter());
        //提示
        layout.add(new TextView(context).txt(title + "需开启以下权限才能正常使用").lineSpacing(0, 1.3f), new Poi().margin(dp(15)));
        //信息
        layout.add(info = new LinearLayout(context).padding(dp(5)).vertical(), new Poi(Pos.MATCH, Pos.CONTENT));
        //线条
        layout.add(new Panel(context).back(Color.LINE), new Poi(Pos.MATCH, 1).top(dp(10)));
        //按钮组
        layout.add(tool = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT));
        // Cancel only dismisses the dialog. enable is not run and no denial is recorded, so the
        // next call shows the same choice again.
        tool.add(cancel = new TextView(context).txt("取消").color(Color.GRAY).toCenter().onClick(v -> dismiss()),
                new Poi(Pos.MATCH, dp(48), 1));
        // Dismisses first, then runs enable. In the flow above, enable either opens the settings
        // or starts a new system request. With denied true the label is the settings text.
        tool.add(ok = new TextView(context).txt(denied ? "去设置" : "确定").color(Color.FONT).toCenter().onClick(v -> {
            dismiss();
            enable.run();
        }), new Poi(Pos.MATCH, dp(48), 1));
    }

    /**
     * Returns this for chaining. Each row fills the width and takes its content height.
     */
    public PermissionDialog addLayout(BaseLayout layout) {
        info.add(layout, new Poi(Pos.MATCH, Pos.CONTENT));
        return this;
    }

    private void test(FragmentActivity activity) {
    }

    /**
     * Each subclass only fixes the icon, title and description that it passes to BaseLayout.
     */
    public static class StorageLayout extends BaseLayout {
        public StorageLayout(Context context) {
            super(context, R.mipmap.icon_image, "储存权限", "上传手机存储中的视频、图片进行编辑，以及保存编辑后的视频、图片");
        }
    }

    public static class CameraLayout extends BaseLayout {
        public CameraLayout(Context context) {
            super(context, R.mipmap.icon_camera, "相机权限", "使用摄像头录制视频、拍摄照片作为编辑素材");
        }
    }

    public static class RecordLayout extends BaseLayout {
        public RecordLayout(Context context) {
            super(context, R.mipmap.icon_sound, "录音权限", "拍摄视频素材时需要录制声音");
        }
    }

    /**
     * A row made of a 50dp icon, tinted with the font color and centred vertically, followed by a
     * title and description column 15dp to its right.
     */
    private static class BaseLayout extends LinearLayout {
        public LinearLayout layoutInfo;

        public BaseLayout(Context context, int iconRes, String title, String info) {
            super(context);
            padding(dp(10));
            //图标
            add(new ImageView(context).res(iconRes).color(Color.FONT).padding(dp(5)), new Poi(dp(50), dp(50)).toVCenter());
            //信息
            add(layoutInfo = new LinearLayout(context).vertical(), new Poi(Pos.MATCH, Pos.CONTENT).left(dp(15)).toVCenter());
            layoutInfo.add(new TextView(context).txt(title).color(Color.FONT).paintFakeBold());
            layoutInfo.add(new TextView(context).txt(info).color(Color.DARKGRAY).lineSpacing(0, 1.3f), new Poi().top(dp(10)));
            ext.error(getClass().getName());
        }
    }
}
