/*
 * Base for the recording screen: subclasses supply the camera callbacks declared abstract here,
 * and this class handles permissions, panel switching, photos, merging and the album copy. Camera
 * and microphone requests share one launcher registered in onCreate. onPermissionResult tells them
 * apart by the permission key: a camera answer goes back through checkPermission(false), while a
 * microphone grant runs the stored runnable. changeFragment either replaces a container's panel or
 * hides its siblings and shows it, tracking the latter in mCurrentFragment. fast merges segments
 * through the engine's export, and doSaveAlbum uses the SDK camera config to decide whether the
 * result goes to the gallery.
 */
package com.dalrivio.camera.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.ui.dialog.AlertDialog;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.camera.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * 拍摄界面的基础: the camera and microphone permissions, the panels, the photo, merging the
 * segments (engine export) and the album copy.
 */
public abstract class AbstractRecordActivity extends AppCompatActivity {
    protected boolean mCameraPrepared;
    protected boolean mRecordPrepared;
    protected boolean isCloseing;
    protected boolean permissionGranted;
    protected BaseFragment mCurrentFragment;
    /**
     * Handler on the main looper, for work posted back to the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private ActivityResultLauncher<String[]> mPermissionLauncher;
    /**
     * Runnable waiting for the microphone answer; it holds one at a time and is cleared after each
     * result.
     */
    private Runnable mAudioGranted;

    public interface ExportEndListener {
        void onExportEnd(int errorCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // registerForActivityResult must be called before the activity is started, which is why it
        // happens in onCreate.
        mPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                this::onPermissionResult);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** With the camera permission, onCameraPermissionGranted at once; else asks when request. */
    protected void checkPermission(boolean request) {
        if (granted(Manifest.permission.CAMERA)) {
            permissionGranted = true;
            onCameraPermissionGranted();
        } else if (request) {
            // The permission is asked for only when request is true. The result handler calls this
            // with false, so a denial shows the failure dialog instead of asking again.
            mPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
        } else {
            onCameraPermissionFailed();
        }
    }

    /** Runs onGranted once the microphone may be used. */
    protected void checkAudioPermission(Runnable onGranted) {
        if (granted(Manifest.permission.RECORD_AUDIO)) {
            onGranted.run();
        } else {
            // A second call before the answer replaces the stored runnable, so only the latest one
            // runs.
            mAudioGranted = onGranted;
            mPermissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
        }
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // The camera key is present whatever the answer, so the real permission state is checked
        // again rather than read from the map.
        if (result.containsKey(Manifest.permission.CAMERA)) {
            checkPermission(false);
        } else if (Boolean.TRUE.equals(result.get(Manifest.permission.RECORD_AUDIO))) {
            if (mAudioGranted != null) mAudioGranted.run();
        } else if (!result.isEmpty()) {
            onToast(R.string.vecamera_permission_audio_error_p_allow);
        }
        mAudioGranted = null;
    }

    /** The camera may not be used: asks to open the app's settings, or closes. */
    protected void onCameraPermissionFailed() {
        // Both buttons finish the activity. The positive one first opens the app's settings page,
        // so coming back needs a fresh start.
        permissionGranted = false;
        AlertDialog.showAlert(this, getString(R.string.vecamera_permission_media_alert_title),
                        Utils.getAlertPermissionMsg(this, new String[]{Manifest.permission.CAMERA}),
                        getString(R.string.vecamera_authorization), getString(R.string.vecamera_cancel))
                .setPositiveButton((dialog, which) -> {
                    startActivity(Utils.getSettingIntent(this));
                    finish();
                })
                .setNegativeButton((dialog, which) -> finish());
    }

    public abstract void onCameraPermissionGranted();

    public abstract void onSwitchCameraButtonClick();

    public abstract void setRecordSpeed(double speed);

    public abstract void setRecordVideoMaxTime(int duration);

    protected void onToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void onToast(int msgId) {
        onToast(getString(msgId));
    }

    /**
     * The return type is inferred from the caller's target, so a mismatched view type fails with
     * ClassCastException at the assignment.
     */
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    protected void changeFragment(int id, BaseFragment fragment) {
        changeFragment(id, fragment, true);
    }

    /**
     * Shows the panel in the container id (made visible); with replace false the container's other
     * panels are only hidden, so they keep their state.
     */
    protected void changeFragment(int id, BaseFragment fragment, boolean replace) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (replace) {
            // Replacing removes the container's other panels and leaves mCurrentFragment as it
            // was.
            ft.replace(id, fragment);
        } else {
            for (androidx.fragment.app.Fragment f : getSupportFragmentManager().getFragments()) {
                // Only fragments in the same container are hidden, matched by the container id
                // they were added with.
                if (f != fragment && f.getId() == id) ft.hide(f);
            }
            if (fragment.isAdded()) ft.show(fragment);
            else ft.add(id, fragment);
        }
        // Allowing state loss lets the switch go through even after the activity state was saved,
        // at the risk of it being lost on restore.
        ft.commitAllowingStateLoss();
        $(id).setVisibility(View.VISIBLE);
        if (!replace) mCurrentFragment = fragment;
    }

    /** 拍照: the photo has the recorded size of the aspect type; onScreenShot tells its path. */
    protected void onShot(int aspType) {
        BaseVirtual.Size size = AppConfiguration.getRecorderSize(aspType);
        RecorderCore.shotPicture(false, PathUtils.getPicFileNameForSdcard(), size.getWidth(), size.getHeight());
    }

    /** Joins the segments into one video at path through the engine's export. */
    protected void fast(List<MediaObject> list, String color, String path, ExportEndListener listener) {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // Segments go into a single scene in list order, so they play back to back.
        for (MediaObject media : list) {
            scene.addMedia(media);
        }
        video.addScene(scene);
        // The output size is taken from the first segment; an empty list throws
        // IndexOutOfBoundsException here.
        MediaObject first = list.get(0);
        VideoConfig config = new VideoConfig().setVideoSize(first.getWidth(), first.getHeight());
        // A string Color.parseColor cannot read throws IllegalArgumentException; null keeps the
        // default background.
        if (color != null) config.setBackgroundColor(android.graphics.Color.parseColor(color));
        video.export(this, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // The engine object is released before the listener runs. Only the result code is
                // passed on; extra and info are dropped.
                video.release();
                listener.onExportEnd(result);
            }
        });
    }

    /** Into the gallery when the camera config says so; the path to hand back. */
    protected String doSaveAlbum(String path) {
        // SdkEntry.initialize must have run first, since getSdkService is null before it.
        if (!SdkEntry.getSdkService().getCameraConfig().isSaveToAlbum) {
            return path;
        }
        // The file goes through Utils.cutFile2DCIM first, and the caller gets the gallery insert's
        // return value instead of the original path.
        return Utils.insertToGallery(this, Utils.cutFile2DCIM(this, path));
    }
}
