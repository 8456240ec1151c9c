/*
 * Asks for the media read permissions needed to browse audio and, for each outcome, either calls
 * Callback.onGranted or explains the denial. The constructor registers two result launchers on the
 * fragment, so the helper must be built during the fragment's setup, as AndroidX requires for
 * registerForActivityResult. checkPermission starts the flow. It either grants at once, asks the
 * system, or shows the failure dialog. The dialog's positive button opens the app settings page
 * through the second launcher, and on return the permissions are checked again.
 */
package com.dalrivio.camera.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.ui.dialog.AlertDialog;
import com.dalrivio.camera.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 音乐权限帮助类
 */
public class MusicPermissionHelper {

    private static final String TAG = "MusicPermissionHelper";
    private final Activity mActivity;
    private final Fragment mFragment;
    private final Callback mCallback;
    private Dialog mPermissionFailDialog;
    /**
     * Runs the system request for the missing permissions.
     */
    private ActivityResultLauncher mLauncher;
    /**
     * Opens the app details page and reacts when the user comes back.
     */
    private ActivityResultLauncher mSettingLauncher;

    public MusicPermissionHelper(Activity activity, Fragment fragment, Callback callback) {
        mActivity = activity;
        mFragment = fragment;
        mCallback = callback;
        init();
    }

    private void init() {
        mLauncher = mFragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            final Set<Map.Entry<String, Boolean>> entries = map.entrySet();
            boolean state = false;
            if (entries != null) {
                for (Map.Entry<String, Boolean> entry : entries) {
                    // Stops at the first denial; state holds the last value checked, so it is true
                    // only if every entry was granted.
                    state = entry.getValue();
                    if (!state) {
                        break;
                    }
                }
                // An empty result leaves state false and goes to the failure dialog.
                if (state) {
                    mCallback.onGranted();
                } else {
                    onPermissionsFail();
                }
            }
        });
        mSettingLauncher = mFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The settings result code is ignored; the real grant state is read again, and if
            // anything is still missing the user sees a toast.
            List<String> permissions = loadPermission();
            if (!permissions.isEmpty()) {
                Toast.makeText(mActivity, R.string.vecamera_permission_media_audio_failed, Toast.LENGTH_SHORT).show();
            } else {
                mCallback.onGranted();
            }
        });
    }

    private List<String> loadPermission() {
        List<String> listPermission = new ArrayList<>();
        // The granular media permissions are used only when both the device and the app's target
        // API are 33 or higher; otherwise from API 23 the older storage permission is used.
        if (Build.VERSION.SDK_INT >= 33 && CoreUtils.getAppTargetApi() >= 33) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return listPermission;
    }

    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = loadPermission();
            if (!permissions.isEmpty()) {
                // Only the first missing permission is checked for a rationale. If one should be
                // shown, the dialog appears without a new system request.
                if (permissions.size() >= 1 && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions.get(0))) {
                    onPermissionsFail();
                } else {
                    mLauncher.launch(permissions.toArray(new String[permissions.size()]));
                }
            } else {
                mCallback.onGranted();
            }
        } else {
            // Below API 23 permissions are granted at install, so the callback runs at once.
            mCallback.onGranted();
        }
    }

    protected void onPermissionsFail() {
        // Stops a second dialog from stacking on one that is still showing.
        if (mPermissionFailDialog != null && mPermissionFailDialog.isShowing())
            return;
        mPermissionFailDialog = AlertDialog.showAlert(mActivity,
                getString(R.string.vecamera_permission_media_alert_title),
                getString(R.string.vecamera_permission_media_audio_msg), getString(R.string.vecamera_authorization),
                getString(R.string.vecamera_cancel))
                .setPositiveButton((di, i) -> {
                    mPermissionFailDialog.dismiss();
                    // Cleared so the next failure can build a new dialog.
                    mPermissionFailDialog = null;
                    actionPermissionSetting();
                })
                .setNegativeButton((di, i) -> {
                });

    }

    private String getString(int idRes) {
        return mActivity.getString(idRes);
    }

    private void actionPermissionSetting() {
        mSettingLauncher.launch(Utils.getSettingIntent(mActivity));
    }

    public interface Callback {
        void onGranted();
    }
}
