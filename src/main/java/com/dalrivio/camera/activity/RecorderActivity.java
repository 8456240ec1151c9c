/*
 * Runs a camera screen that records video in segments or takes photos, then hands the resulting
 * file paths back to the calling activity as its result. onCreate reads the intent extras and
 * CameraConfiguration, and connects the CameraViewModel LiveData for filter, beauty, white
 * balance, aspect, lens and zoom to RecorderCore. onCameraPermissionGranted then lays out and
 * prepares the preview with a fresh RecorderCallback and, the first time, builds the menu
 * fragment. Menu events are routed to the click handlers here. Finished segments pile up in the
 * view model's record list while mRecordTotalTime and mCurrentTotalTime track their length in
 * milliseconds. gotoEdit checks the minimum duration, and saveMedia merges or lists the segments,
 * copies them to the album, sets the result and closes the camera.
 */
package com.dalrivio.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.Log;
import com.dalrivio.camera.R;
import com.dalrivio.camera.analyzer.engine.MNNFaceEngine;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.fragment.BeautyFragment;
import com.dalrivio.camera.fragment.CameraMenuFragment;
import com.dalrivio.camera.fragment.DelayFragment;
import com.dalrivio.camera.fragment.FilterGroupFragment;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.ParticleFragment;
import com.dalrivio.camera.fragment.TemplateFragment;
import com.dalrivio.camera.handler.CameraZoomHandler;
import com.dalrivio.camera.handler.ZoomCallback;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.camera.listener.CameraMenuListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.ui.GlTouchView;
import com.dalrivio.camera.ui.dialog.AlertDialog2;
import com.dalrivio.camera.utils.CheckSDSize;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing IFilterHandler lets filter pickers post lookup and strength changes to the view
 * model, whose observers set in onCreate pass them on to RecorderCore.
 */
public class RecorderActivity extends AbstractRecordActivity implements IFilterHandler {
    private final String TAG = "RecorderActivity";
    /**
     * Request code that onActivityResult reacts to; results that arrive with any other request
     * code are ignored there.
     */
    private final int RECORDER_PREVIEW = 0x10a;
    /**
     * Possible values of curPosition, set through the menu's onRectOrPhoto. REC and MV each have
     * their own minimum and maximum duration checks, and PHOTO turns the record button into a
     * shutter by setting bSelectPhoto.
     */
    public static final int POSITION_MV = 100;
    public static final int POSITION_REC = 101;
    public static final int POSITION_PHOTO = 102;
    public static final int POSITION_TEMP = 103;
    /**
     * Boolean extra read into editResult. When it is true, results go out through goToEditResult
     * and multi-shoot is turned off.
     */
    public static final String EDIT_CAMERA_WAY = "edit_camera_way";
    public static final String PARAM_AE = "ae_Info";
    private static final String IS_TEMPLATE = "is_template";
    /**
     * Extra read into nCameraOnlyMode, which defaults to -1 when it is absent and is handed to the
     * menu fragment through getCameraOnlyMode.
     */
    public static final String ONLY_RECORD_MODE = "only_mode";
    public static final int ONLY_RECORD = 1;
    public static final int ONLY_PHOTO = 2;
    /**
     * Template length extra. It is compared against the millisecond totals in onGetRecordStatus,
     * so callers must pass milliseconds.
     */
    private static final String TEMPLATE_TIME = "template_time";

    /**
     * Passed to RecorderCore.setOrientation at the start of every segment.
     */
    private final int tempVideoOriention = 0;
    /**
     * Screen width in pixels taken in initView. A record press is accepted only while mTotalWidth
     * is below it.
     */
    private int m_DisplayWidth;
    private GlTouchView mGlTouchView;
    private RelativeLayout cameraParent;
    private PreviewFrameLayout cameraPreview;
    /**
     * Stays -1 unless the caller supplies ONLY_RECORD_MODE.
     */
    private int nCameraOnlyMode = -1;
    /**
     * UI type from the camera configuration. onCreate uses it to pick the starting aspect type, or
     * the MV position, and Utils.isTemplateMode uses it to decide whether the template panel opens
     * on start.
     */
    private int mUIType = 0;
    private RecorderCallback iListener;
    private CameraConfiguration cameraConfig;
    private int curPosition = POSITION_REC;
    /**
     * Limits in milliseconds, converted from the configured seconds in onCreate. A minimum of 0
     * turns off the minimum check, and a video maximum of 0 removes the cap in REC mode.
     */
    private int mVideoMaxTime = 0, mVideoMinTime = 0;
    private int mMVMaxTime = 0, mMVMinTime = 0;
    /**
     * Countdown seconds left. startWaitingRecord sets it, and mRunnableWaiting lowers it by one on
     * each tick.
     */
    private int step = 5;
    private double mRecordSpeed = 1f;
    /**
     * Sum in milliseconds of all finished segments. It goes up in onRecordEnd and down in
     * onDeleteClick, in step with the view model's record list.
     */
    private int mRecordTotalTime = 0;
    private int mTotalWidth = 0;
    /**
     * Only ever set to false in this class. When it is true, a photo is only copied to the
     * gallery, and the result paths end in onBackPressed instead of returning data.
     */
    private boolean mUseMultiShoot = false;
    private boolean mIsSaveToAlbum = false;
    private CameraZoomHandler m_hlrCameraZoom;
    /**
     * True while a countdown runs. It blocks a second countdown and keeps mRunnableWaiting
     * rescheduling itself.
     */
    private boolean m_bIsWaiting = false;
    private boolean editResult = false;
    private BeautyModel mBeautyModel;
    private boolean mCanBeauty = false;
    /**
     * Set by finishCamGate so that a later onStop leaves the capture state alone.
     */
    private boolean isFinish = false;
    /**
     * Set when the activity stops in the middle of a recording. onRecordEnd then releases the
     * capture once the segment has closed.
     */
    private boolean needPostRecycleCameraView = false;

    private CameraMenuFragment mMenuFragment;
    private FilterGroupFragment mFilterGroupFragment;
    private MusicFragment mMusicFragment;
    private DelayFragment mDelayFragment;
    private BeautyFragment mBeautyFragment;
    private ParticleFragment mParticleFragment;
    private TemplateFragment mTemplateFragment;
    private CameraViewModel mViewModel;
    /**
     * Picks the branch in fixSave2DCIM: merge all segments into one file, or return every segment
     * path as a list.
     */
    private boolean enableMultiMerge = true;
    private boolean enableMultiVideoSaveToAlbum = false;
    private ActivityResultLauncher mConfigLauncher;
    /**
     * Total including the segment in progress, refreshed on each status tick. It is the value the
     * minimum-length checks compare.
     */
    private int mCurrentTotalTime;
    private AETemplateInfo mAETemplateInfo;
    private TextView mTVDelay;
    /**
     * Holds the path of the segment being recorded. After saving it holds the merged file or its
     * album copy, and it is null when segments are returned as a list.
     */
    private String m_LocalSavePicName;
    private String m_LocalSaveFileName;
    /**
     * 拍照或录制视频
     */
    private boolean bSelectPhoto;
    /**
     * Player for the countdown sound. It is null when no countdown sound is playing.
     */
    private VirtualAudio mVirtualAudio;
    private boolean mIsRecording;
    private int mTemplateTime = 0;
    private boolean mIsTemplate = false;

    /**
     * Builds the launch intent for template recording. time is in milliseconds, and only is passed
     * through as ONLY_RECORD_MODE.
     */
    public static Intent onTemplate(Activity context, int only, int time) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra(IS_TEMPLATE, true);
        intent.putExtra(ONLY_RECORD_MODE, only);
        intent.putExtra(TEMPLATE_TIME, time);
        return intent;
    }

    /**
     * Rebuilds the whole SkinBeauty from the current beauty, whitening and ruddy values, so one
     * method can observe all three sliders.
     */
    private void beautyValue(Float value) {
        RecorderCore.enableBeauty(new VisualFilterConfig.SkinBeauty()
                .setBeauty(mViewModel.getLiveBeauty().getValue())
                .setWhitening(mViewModel.getLiveWhitening().getValue())
                .setRuddy(mViewModel.getLiveRuddy().getValue()));
    }

    /**
     * Observers are attached before any values are set, so the values set further down reach
     * RecorderCore once the activity starts. The permission check comes last because granting
     * permission uses the views and models built in initView.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MNNFaceEngine.getInstance().initVideoDetector(this);
        mViewModel = new ViewModelProvider(this).get(CameraViewModel.class);
        mViewModel.getFilterLiveData().observe(this, filterConfig ->
                RecorderCore.setFilter(filterConfig));
        mViewModel.getFilterValueLiveData().observe(this, value ->
                RecorderCore.setFilterValue(value));
        mViewModel.getWhiteBalance().observe(this, value ->
                RecorderCore.setWhiteBalance(value));
        mViewModel.getLiveBeauty().observe(this, this::beautyValue);
        mViewModel.getLiveWhitening().observe(this, this::beautyValue);
        mViewModel.getLiveRuddy().observe(this, this::beautyValue);
        // Observed only to re-prepare when the aspect changes after the menu exists. The first
        // value set below arrives while mMenuFragment is still null, so it does not trigger
        // switchAsp.
        mViewModel.getRecordAspType().observe(this, value -> {
            if (null != mMenuFragment)
                switchAsp();
        });
        mViewModel.getIsFront().observe(this, aBoolean -> {
            if (null != mGlTouchView)
                mGlTouchView.updateFocus();
        });
        // m_hlrCameraZoom is created in initView further down; this observer depends on that
        // having happened before any zoom value is delivered.
        mViewModel.getZoomValueLiveData().observe(this, aFloat ->
                m_hlrCameraZoom.setZoom(aFloat));
        Intent intent = getIntent();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editResult = intent.getBooleanExtra(EDIT_CAMERA_WAY, false);
        nCameraOnlyMode = intent.getIntExtra(ONLY_RECORD_MODE, -1);
        CameraConfiguration config = SdkEntry.getSdkService().getCameraConfig();
        cameraConfig = config;
        enableMultiMerge = cameraConfig.enableMultiMerge;
        enableMultiVideoSaveToAlbum = cameraConfig.enableMultiRecordSaveToAlbum;
        RecorderCore.setPreviewCallBack(null); //关闭预览数据回调
        RecorderCore.setTextureCallBack(null); //关闭原始的纹理接口
        // Configured seconds become milliseconds, for example videoMaxTime 15 becomes 15000.
        mVideoMaxTime = cameraConfig.videoMaxTime * 1000;
        mVideoMinTime = cameraConfig.videoMinTime * 1000;
        mMVMaxTime = cameraConfig.cameraMVMaxTime * 1000;
        // The MV maximum falls back to 15000 ms when it is not configured. The MV minimum has no
        // fallback, so 0 leaves it unchecked.
        if (mMVMaxTime == 0) {
            mMVMaxTime = 15 * 1000;
        }
        mMVMinTime = cameraConfig.cameraMVMinTime * 1000;
        //录制摄像头类型
        mUIType = cameraConfig.cameraUIType;
        mIsSaveToAlbum = cameraConfig.isSaveToAlbum;
        // The configuration names the rear camera, so it is inverted to get the front flag the
        // view model keeps.
        boolean isFront = !cameraConfig.dafaultRearCamera;
        mViewModel.getIsFront().setValue(isFront);

        // Callers that ask for an edit result get single-shot behaviour.
        if (editResult) {
            mUseMultiShoot = false;
        }
        setContentView(R.layout.vecamera_activity_recorder_layout);
        // UI types 0, 2, 4 and 5 use aspect type 4, type 1 uses aspect 1, and type 3 starts in MV
        // position. Types 4 and 5 also read the AE template from PARAM_AE. Any other type keeps
        // the defaults.
        switch (mUIType) {
            case 0:
            case 2:
                mViewModel.getRecordAspType().setValue(4);
                break;
            case 1:
                mViewModel.getRecordAspType().setValue(1);
                break;
            case 3:
                curPosition = POSITION_MV;
                break;
            case 4:
            case 5:
                mAETemplateInfo = intent.getParcelableExtra(PARAM_AE);
                mViewModel.getRecordAspType().setValue(4);
                break;
        }
        initView();
        checkPermission(true);
        // Registered during onCreate, as the Activity Result API requires. When the settings
        // screen returns, the camera layout is rebuilt with the possibly changed settings, and the
        // menu configuration is reset only if no segment has been recorded yet.
        mConfigLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            initCameraLayout();
            if (mMenuFragment != null)
                if (mViewModel.getRecordVideoList().getValue().size() == 0)
                    mMenuFragment.reSetConfig();

        });
        mTVDelay = $(R.id.waiting_text);
        // The template time is read only in template mode, so mTemplateTime stays 0 otherwise.
        mIsTemplate = intent.getBooleanExtra(IS_TEMPLATE, false);
        if (mIsTemplate) {
            mTemplateTime = intent.getIntExtra(TEMPLATE_TIME, 0);
        }
    }

    /**
     * Creates the menu fragment and its listener once. Later calls only show the same instance
     * again in the menu container.
     */
    private void initMenuLayout() {
        if (null == mMenuFragment) {
            mMenuFragment = CameraMenuFragment.newInstance();
            mMenuFragment.setMenuListener(new CameraMenuListener() {
                // Time of the last accepted record press. ACTION_DOWN reads it to ignore presses
                // less than 1000 ms apart, and ACTION_UP reads it to tell a hold from a tap.
                long mLastClickTime = 0;

                @Override
                public void onFilter() {
                    RecorderActivity.this.onFilterClick();
                }

                @Override
                public void onParticle() {
                    RecorderActivity.this.onParticleClick();
                }

                @Override
                public void onBeautify() {
                    RecorderActivity.this.onBeautifyClick();
                }

                @Override
                public void onMusic() {
                    RecorderActivity.this.onClickMusic();
                }

                @Override
                public void onFlip() {
                    RecorderActivity.this.onSwitchCameraButtonClick();
                }

                @Override
                public void onCountDown(int second) {
                    RecorderActivity.this.onDelayClick(second);
                }

                @Override
                public void onSpeed(double speed) {
                    RecorderActivity.this.setRecordSpeed(speed);
                }

                @Override
                public void onSetting() {
                    Intent intent = new Intent(RecorderActivity.this, RecorderConfigActivity.class);
                    RecorderActivity.this.mConfigLauncher.launch(intent);
                }

                @Override
                public void onCancel() {
                    RecorderActivity.this.onBackPressed();
                }

                @Override
                public void onComplete() {
                    RecorderActivity.this.onSureClick();
                }

                @Override
                public void onDelete() {
                    RecorderActivity.this.onDeleteClick();
                }

                @Override
                public boolean onRecorder(MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Recording starts on press only in video mode, only if at least a
                            // second has passed since the last accepted press, and only while
                            // mTotalWidth is below the screen width. onRecordButtonClick toggles,
                            // so a later tap stops the recording.
                            if (!bSelectPhoto && SystemClock.uptimeMillis() - mLastClickTime >= 1000 &&
                                    mTotalWidth < m_DisplayWidth) {
                                mLastClickTime = SystemClock.uptimeMillis();
                                RecorderActivity.this.onRecordButtonClick();
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            // In photo mode the shot fires on release, using the current aspect
                            // type.
                            if (bSelectPhoto) {
                                onShot(mViewModel.getRecordAspType().getValue());
                            } else {
                                // Releasing after the long-press timeout counts as hold-to-record
                                // and stops the segment without saving. A quick tap leaves the
                                // recording running until the next tap.
                                if (SystemClock.uptimeMillis() - mLastClickTime > ViewConfiguration.getLongPressTimeout()) {
                                    if (mIsRecording) {
                                        RecorderActivity.this.stopLiveOrRecordStream(false);
                                    }
                                }
                            }
                            break;
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }

                @Override
                public void onAlbum() {
                    RecorderActivity.this.goToAlbum();
                }

                @Override
                public void onRectOrPhoto(int position) {
                    curPosition = position;
                    bSelectPhoto = position == POSITION_PHOTO;
                }

                @Override
                public void onTemplate() {
                    onTemplateClick();
                }

                @Override
                public int getVideoList() {
                    return mViewModel.getRecordVideoList().getValue().size();
                }

                @Override
                public int getCameraOnlyMode() {
                    return nCameraOnlyMode;

                }

                // The choice is kept in the view model. With a template active the track is
                // applied right away; otherwise loadMusic picks it up when the next segment
                // starts, and null clears any music.
                @Override
                public void onMusic(Music music) {
                    mViewModel.getMusicMutableLiveData().setValue(music);
                    if (music == null) {
                        RecorderCore.clearMusic();
                    } else {
                        if (mViewModel.getTemplateInfoMutableLiveData().getValue() != null) {
                            loadMusic();
                        }
                    }
                }


                // Reports whether a function panel was open and has now been hidden.
                @Override
                public boolean exitChildFragment() {
                    return RecorderActivity.this.removeFragment();
                }

                @Override
                public GlTouchView getTouchView() {
                    return mGlTouchView;
                }
            });

        }
        changeFragment(R.id.menuFragment, mMenuFragment);
    }

    /**
     * Clears first so that at most one track is attached to the recorder.
     */
    private void loadMusic() {
        Music music = mViewModel.getMusicMutableLiveData().getValue();
        RecorderCore.clearMusic();
        if (null != music)
            RecorderCore.addMusic(music);
    }

    /**
     * The callback is set again on every open so that getMaxDuration returns the latest
     * nMaxDuration. Choosing a delay replaces mVideoMaxTime with the selected maximum, closes the
     * panel and starts the countdown.
     */
    private void onDelayClick(int nMaxDuration) {
        if (null == mDelayFragment) {
            mDelayFragment = DelayFragment.newInstance();
        }
        mDelayFragment.setCallback(new DelayFragment.Callback() {
            @Override
            public void onDelay(int second, int maxTime) {
                mVideoMaxTime = maxTime;
                removeFragment();
                startWaitingRecord(second);
            }

            @Override
            public int getMaxDuration() {
                return nMaxDuration;
            }
        });
        changeFragment(mDelayFragment);
    }

    /**
     * The filter panel is created once with the network configuration. Its listener only closes
     * the panel, because filter changes arrive through IFilterHandler.
     */
    private void onFilterClick() {
        if (null == mFilterGroupFragment) {
            NetWorkConfiguration networkConfig = SdkEntry.getSdkService().getNetConfig();
            mFilterGroupFragment = FilterGroupFragment.newInstance(networkConfig, true);
            mFilterGroupFragment.setOnFilterClickListener(() -> {
                removeFragment();
            });
        }
        changeFragment(mFilterGroupFragment);
    }

    /**
     * The template panel is created once, but it gets the current AE template each time it opens.
     * autoItem reports true for template UI types.
     */
    private void onTemplateClick() {
        if (null == mTemplateFragment) {
            NetWorkConfiguration networkConfig = SdkEntry.getSdkService().getNetConfig();
            mTemplateFragment = TemplateFragment.newInstance(networkConfig, mAETemplateInfo);
            mTemplateFragment.setTemplateListener(new TemplateFragment.TemplateListener() {
                @Override
                public boolean autoItem() {
                    return Utils.isTemplateMode(mUIType);
                }

                @Override
                public void onSure() {
                    removeFragment();
                }

                @Override
                public void loadParticle() {
                    if (mParticleFragment != null)
                        mParticleFragment.applyItemEffect();
                }

                @Override
                public BeautyModel getBeautyModel() {
                    return mBeautyModel;
                }
            });
        }
        mTemplateFragment.setAETemplateInfo(mAETemplateInfo);
        changeFragment(mTemplateFragment);
    }

    /**
     * Does nothing when the list is empty. Otherwise it drops the last segment, takes its duration
     * off the total, deletes its file and reports the new total to RecorderCore and the menu. For
     * example, segments of 3.0 s and 2.5 s give 5500 ms, and one delete brings that back to 3000
     * ms.
     */
    private void onDeleteClick() {
        if (mViewModel.getRecordVideoList().getValue().size() > 0) {
            MediaObject object = mViewModel.removeLast();
            mRecordTotalTime -= Utils.s2ms(object.getDuration());
            mCurrentTotalTime = mRecordTotalTime;
            PathUtils.deleteFile(object.getMediaPath());
            RecorderCore.setRecordTime(mRecordTotalTime);
            mMenuFragment.onDelete(mRecordTotalTime);
        }
    }

    private void onSureClick() {
        onCloseOrPauseRecordClick();
    }

    /**
     * Closes with result code 10 and no data.
     */
    private void goToAlbum() {
        setResult(10);
        finish();
    }

    /**
     * While recording, stopping is refused with a toast if the total is below the minimum for REC
     * or MV; otherwise the segment stops with save set, so onRecordEnd goes on to gotoEdit. When
     * nothing is recording, it goes to gotoEdit directly. The photo position skips the minimum
     * check.
     */
    private void onCloseOrPauseRecordClick() {
        if (mIsRecording) {
            if (curPosition == POSITION_REC) {
                if (!bSelectPhoto) {
                    if (isInMin()) {
                        onToast(getString(R.string.camera_min_limit_text, String.valueOf(mVideoMinTime / 1000)));
                        return;
                    }
                }
            } else if (curPosition == POSITION_MV) {
                if (isInMin()) {
                    onToast(getString(R.string.camera_min_limit_text, String.valueOf(mMVMinTime / 1000)));
                    return;
                }
            }
            stopLiveOrRecordStream(true);
        } else {
            gotoEdit();
        }
    }

    /**
     * Returns true when the total is still too short for the current mode. When the minimum is
     * within 800 ms of a non-zero maximum, it allows 500 ms of slack: with min and max both 15000,
     * 14600 passes and 14400 fails. With min 3000 and max 15000, anything under 3000 fails. Any
     * position other than REC or MV returns false.
     */
    private boolean isInMin() {
        if (curPosition == POSITION_REC) {
            if (mVideoMinTime == 0) {
                return false;
            } else {
                if (mVideoMaxTime > 0 && Math.abs(mVideoMinTime - mVideoMaxTime) < 800) {
                    return mCurrentTotalTime < mVideoMinTime - 500;
                } else return mCurrentTotalTime < mVideoMinTime;
            }
        } else if (curPosition == POSITION_MV) {
            if (mMVMinTime == 0) {
                return false;
            } else {
                if (mMVMaxTime > 0 && Math.abs(mMVMinTime - mMVMaxTime) < 800) {
                    return mCurrentTotalTime < mMVMinTime - 500;
                } else return mCurrentTotalTime < mMVMinTime;
            }
        }
        return false;
    }

    /**
     * The callbacks and the face and hand listeners are wired only when the fragment is first
     * created. Detection results are passed on only while the fragment reference exists.
     */
    private void onParticleClick() {
        if (null == mParticleFragment) {
            mParticleFragment = ParticleFragment.newInstance();
            mParticleFragment.setCallback(new ParticleFragment.Callback() {
                @Override
                public void sure() {
                    removeFragment();
                }

                @Override
                public void enableFacePoint(boolean enable) {
                    mBeautyModel.enableFacePoint(enable);
                }

                @Override
                public void enableHand(boolean enable) {
                    mBeautyModel.enableHand(enable);
                }

            });
            mBeautyModel.setFaceListener(bean -> {
                if (null != mParticleFragment) {
                    mParticleFragment.setFace(bean);
                }
            });
            mBeautyModel.setHandListener(report -> {
                if (null != mParticleFragment) {
                    mParticleFragment.setHand(report);
                }
            });
        }

        changeFragment(mParticleFragment);
    }

    /**
     * Creates a fresh music fragment on every open. Confirming or picking a track removes it and
     * clears the reference, so the next open starts clean.
     */
    private void onClickMusic() {
        NetWorkConfiguration networkConfig = SdkEntry.getSdkService().getNetConfig();
        mMusicFragment = MusicFragment.newInstance(networkConfig.mTypeUrl, networkConfig.mSoundUrl);
        mMusicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
            @Override
            public void onSure() {
                removeFragment();
                removeMusicFragment();
            }

            private void removeMusicFragment() {
                if (mMusicFragment != null) {
                    // commitAllowingStateLoss lets the removal go ahead even after the activity
                    // state has been saved.
                    getSupportFragmentManager().beginTransaction().remove(mMusicFragment).commitAllowingStateLoss();
                    mMusicFragment = null;
                }
            }

            @Override
            public void onMusic(MusicData data) {
                if (null != mMenuFragment) {
                    mMenuFragment.selectedMusic(data);
                }
                removeFragment();
                removeMusicFragment();
            }
        });
        changeFragment(mMusicFragment);
    }

    /**
     * The beauty model is handed over on every open, because the model is re-initialised after
     * permission grants and camera switches.
     */
    private void onBeautifyClick() {
        if (null == mBeautyFragment) {
            mBeautyFragment = BeautyFragment.newInstance();
            mBeautyFragment.setCallback(new BeautyFragment.Callback() {
                @Override
                public void onSure() {
                    removeFragment();
                }

                @Override
                public BeautyFaceInfo getFace() {
                    return mBeautyModel.getFace();
                }

                @Override
                public void onChange(BeautyFaceInfo face) {
                    mBeautyModel.setFaceParam(face);
                }
            });
        }
        mBeautyFragment.setModel(mBeautyModel);
        changeFragment(mBeautyFragment);
    }


    /**
     * Function panels all share the functionFragment container.
     */
    private void changeFragment(BaseFragment fragment) {
        changeFragment(R.id.functionFragment, fragment, false);
    }

    /**
     * Hides the container instead of removing the fragment, so reopening a panel is cheap. Returns
     * true only if a panel was visible, which lets back handling and the menu know whether a panel
     * closed. The particle overlay is hidden first and the shot button reset either way.
     */
    private boolean removeFragment() {
        if (mCurrentFragment instanceof ParticleFragment) {
            ((ParticleFragment) mCurrentFragment).goneParticleView();
        }
        mMenuFragment.shotBtn(false);
        View functionFragment = $(R.id.functionFragment);
        if (functionFragment.getVisibility() == View.VISIBLE) {
            functionFragment.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void initView() {
        // An empty click listener makes the panel container consume taps, so they do not fall
        // through to the preview's focus handling.
        $(R.id.functionFragment).setOnClickListener(v -> {
        });
        m_DisplayWidth = CoreUtils.getMetrics(this).widthPixels;
        cameraParent = $(R.id.cameraParentLayout);
        cameraPreview = $(R.id.cameraPreviewLayout);
        mGlTouchView = $(R.id.glTouch);
        // Tap-to-focus works only after the camera reports it is ready, and only on the rear
        // camera.
        mGlTouchView.setViewHandler((x, y) -> {
            if (mCameraPrepared) {
                if (!RecorderCore.isFaceFront()) {
                    RecorderCore.cameraFocus(x, y, null);
                }
            }
        });
        // Every scale step shows the zoom value and re-posts mDelayOut, so the value hides 800 ms
        // after the last change.
        m_hlrCameraZoom = new CameraZoomHandler(RecorderActivity.this, new ZoomCallback() {
            @Override
            public void onScaleBegin() {
                if (mMenuFragment != null)
                    mMenuFragment.onZoomValueVisible(View.VISIBLE);
            }

            @Override
            public void onScale() {
                if (mMenuFragment != null)
                    mMenuFragment.onZoomValueVisible(View.VISIBLE);
                mGlTouchView.removeCallbacks(mDelayOut);
                mGlTouchView.postDelayed(mDelayOut, 800);
            }
        });
        // Pinch zoom values go through the view model, whose observer applies them with
        // m_hlrCameraZoom.setZoom.
        mGlTouchView.setZoomHandler(m_hlrCameraZoom, value -> mViewModel.updateZoom(value));
        mBeautyModel = new BeautyModel(this, false);
    }

    /**
     * 输出预览camera填充父容器
     */
    private void initCameraLayout() {
        // The views are looked up again if they are missing, because the settings result callback
        // can call this method on its own.
        if (cameraParent == null) {
            cameraParent = $(R.id.cameraParentLayout);
            cameraPreview = $(R.id.cameraPreviewLayout);
        }
        FrameLayout.LayoutParams param;
        param = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aspect type 4 pins the preview to the top; every other type centres it. The same aspect
        // type chooses both the view ratio and the recorder's output size.
        int asp = mViewModel.getRecordAspType().getValue();
        param.gravity = asp == 4 ?
                Gravity.TOP | Gravity.CENTER : Gravity.CENTER;
        cameraPreview.setLayoutParams(param);
        float s = Utils.getAsp(asp, this);
        cameraPreview.setAspectRatio(s);
        BaseVirtual.Size size = AppConfiguration.getRecorderSize(asp);
        RecorderConfig config = new RecorderConfig()
                .setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(cameraConfig.getRecordVideoFrameRate())
                .setVideoBitrate(AppConfiguration.getRecorderBitrate() * 1000)
                .setEnableFront(mViewModel.getIsFront().getValue())
                .setEnableBeautify(mCanBeauty)
                .setBeauitifyLevel(5)
                .setKeyFrameTime(cameraConfig.recordVideoKeyFrameTime);
        String whiteBalanceModel = mViewModel.getWhiteBalance().getValue();
        if (!TextUtils.isEmpty(whiteBalanceModel)) {
            config.setWhiteBalance(whiteBalanceModel);
        }
        config.setEnableFront(mViewModel.getIsFront().getValue());
        RecorderCore.setRecorderConfig(config);
        // 设置录制的音频增益
        RecorderCore.setMicFactor(AppConfiguration.getRecordMICFactor());
        // The recorder configuration is applied on every call, but prepare runs only once per
        // prepared cycle; switchAsp and onActivityResult clear mRecordPrepared to force it again.
        // Each prepare gets a new RecorderCallback, and iListener keeps the current one for
        // setSave.
        if (!mRecordPrepared) {
            iListener = new RecorderCallback();
            mRecordPrepared = true;
            RecorderCore.prepare(cameraParent, iListener);
            RecorderCore.setCameraZoomHandler(m_hlrCameraZoom);
            RecorderCore.setMute(cameraConfig.audioMute);
        }
    }

    /**
     * Ignored while a countdown or a recording is already running. The countdown sound is copied
     * out of the assets once and reused. For a 3 s countdown only the last 3.2 s of the clip
     * plays. Ticks start when the player is ready; if the clip cannot be created, the countdown
     * runs without sound.
     */
    private void startWaitingRecord(int step) {
        if (!m_bIsWaiting && !mIsRecording) {
            m_bIsWaiting = true;
            this.step = step;
            Music music;
            try {
                File videoPath = new File(PathUtils.getAssetPath(), "camera_delay." +
                        "mp3");
                if (!videoPath.exists()) {
                    CoreUtils.assetRes2File(getAssets(), "camera_delay.mp3", videoPath.getAbsolutePath());
                }
                music = VirtualVideo.createMusic(videoPath.getPath());
                music.setFadeInOut(0, 0);
                if (step == 3)
                    music.setTimeRange(music.getDuration() - 3.2f, music.getDuration());
                mVirtualAudio = new VirtualAudio(this);
                mVirtualAudio.addMusic(music);
                mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                    @Override
                    public void onPlayerPrepared() {
                        mVirtualAudio.start();
                        mTVDelay.setVisibility(View.VISIBLE);
                        mHandler.post(mRunnableWaiting);
                    }

                    @Override
                    public void onGetCurrentPosition(float v) {

                    }

                    @Override
                    public void onPlayerCompletion() {

                    }
                });
                mVirtualAudio.build();
            } catch (InvalidArgumentException e) {
                mVirtualAudio = null;
                e.printStackTrace();
                mTVDelay.setVisibility(View.VISIBLE);
                mHandler.post(mRunnableWaiting);
            }
        }
    }

    /**
     * Ends a countdown in any state: it clears the flag, drops the pending tick, hides the number
     * and stops the sound.
     */
    private void finishWaitingRecord() {
        m_bIsWaiting = false;
        mHandler.removeCallbacks(mRunnableWaiting);
        mTVDelay.setVisibility(View.GONE);
        stopDelayMusic();
    }

    /**
     * Clears the player reference, so calling it again does nothing.
     */
    private void stopDelayMusic() {
        if (null != mVirtualAudio) {
            mVirtualAudio.stop();
            mVirtualAudio.reset();
            mVirtualAudio = null;
        }
    }

    /**
     * Free space is checked before anything else. The audio permission callback then toggles: it
     * starts a segment, or it stops the current one unsaved and marks a pause on the menu's
     * progress.
     */
    protected void onRecordButtonClick() {
        if (!CheckSDSize.getSDIsThanCurrentSize(PathUtils.getVideoPath())) {
            onToast(R.string.sd_not_enough_record);
        } else {
            checkAudioPermission(() -> {
                if (!mIsRecording) {
                    startLiveOrRecordStream();
                } else {
                    stopLiveOrRecordStream(false);
                    mMenuFragment.addPauseTime();
                }
            });
        }
    }

    /**
     * Each segment gets its own new file. mIsRecording is not set here; onRecordBegin sets it once
     * RecorderCore reports the start. Template mode keeps the template's music instead of
     * reloading the chosen track, and exceptions from starting are only printed.
     */
    private void startLiveOrRecordStream() {
        m_LocalSaveFileName = PathUtils.getMp4FileNameForSdcard();
        RecorderCore.setOrientation(tempVideoOriention);
        try {
            if (mViewModel.getTemplateInfoMutableLiveData().getValue() == null) {
                loadMusic();
            }
            RecorderCore.startRecord(m_LocalSaveFileName, null, mRecordSpeed);//开始录制MV
            if (mMenuFragment != null)
                mMenuFragment.hideZoom(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The save flag goes to the callback before stopRecord so that onRecordEnd knows whether to
     * continue to gotoEdit. Music is cleared only outside template mode.
     */
    private void stopLiveOrRecordStream(boolean isSave) {
        if (mIsRecording) {
            iListener.setSave(isSave);
            RecorderCore.stopRecord();
            if (mViewModel.getTemplateInfoMutableLiveData().getValue() == null) {
                RecorderCore.clearMusic();
            }
        }
    }

    /**
     * Runs on the UI thread so that recorder callbacks can update the flag and the menu whatever
     * thread they arrive on.
     */
    private void setRecordingStatus(final Boolean isRecording) {
        runOnUiThread(() -> {
            mIsRecording = isRecording;
            mMenuFragment.showMenu(mIsRecording);
        });
    }

    /**
     * Starts a new session: widths, totals and the segment list are all cleared. It also reads the
     * current beauty state, which the next initCameraLayout passes to the recorder.
     */
    private void goPreviewByCameraSizeMode() {
        //重置最后的录制时间
        mTotalWidth = 0;
        mRecordTotalTime = 0;
        mCurrentTotalTime = 0;
        mViewModel.getRecordVideoList().getValue().clear();
        mMenuFragment.showDeleteBtn(false);
        mIsRecording = false;
        mCanBeauty = RecorderCore.isBeautyEnabled();
        mMenuFragment.onRemake();
    }

    /**
     * doStop stops an active segment unsaved, but mIsRecording is still true at the check below,
     * so the capture release is deferred to onRecordEnd. mIsRecording is then forced false and any
     * countdown is ended.
     */
    @Override
    protected void onStop() {
        super.onStop();
        doStop();
        if (!isFinish && permissionGranted) {
            if (mIsRecording) {
                // 录制时，不重置采集；当停止录制时重置，当下次启动采集不会卡顿
                needPostRecycleCameraView = true;
            } else {
                needPostRecycleCameraView = false;
                RecorderCore.resetPrepared();
            }
        }
        mIsRecording = false;
        finishWaitingRecord();
    }

    private void doStop() {
        if (mIsRecording) {
            stopLiveOrRecordStream(false);
        }
    }

    /**
     * isFinish is set before finish so that the following onStop skips resetPrepared. The recorder
     * is then reset and destroyed, with isCloseing raised around the teardown.
     */
    private void finishCamGate() {
        isCloseing = true;
        isFinish = true;
        finish();
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();
        isCloseing = false;
    }

    /**
     * The music panel handles its own back press. After that, an open panel is closed, an active
     * recording asks for confirmation before exiting, and otherwise the camera closes at once.
     */
    @Override
    public void onBackPressed() {
        if (null != mCurrentFragment) {
            if (mCurrentFragment == mMusicFragment) {
                mMusicFragment.onBackPressed();
                return;
            }
        }
        View functionFragment = findViewById(R.id.functionFragment);
        if (functionFragment.getVisibility() == View.VISIBLE) {
            removeFragment();
        } else if (RecorderCore.isRecording()) {
            AlertDialog2 dialog = new AlertDialog2(this);
            dialog.setMessage(getString(R.string.vecamera_recording_msg));
            dialog.setPositiveButton(getString(R.string.vecamera_recording_exit), (dialogInterface, which) -> {
                dialogInterface.dismiss();
                finishCamGate();
            });
            dialog.setNegativeButton(getString(R.string.vecamera_recording_cancel), (dialogInterface, which) -> {
                dialogInterface.dismiss();
            });
            dialog.show();
        } else {
            finishCamGate();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Moves the file to DCIM and registers it in the gallery. It returns the new path, or null
     * with a toast when the source is missing or the gallery copy does not exist.
     */
    private String insertPicToGallery(String path) {
        if (!FileUtils.isExist(this, path)) {
            Log.e(TAG, "insertPicToGallery: file not found : " + path);
            onToast(R.string.file_not_found);
            return null;
        }

        String newFileName = Utils.insertToGallery(this, Utils.cutFile2DCIM(this, path));
        if (!FileUtils.isExist(this, newFileName)) {
            Log.e(TAG, "insertPicToGallery: save gallery failed : " + newFileName);
            onToast(R.string.save_file_failed);
            return null;
        }

        return newFileName;
    }

    /**
     * The minimum check runs again because this is also reached after a stop and from the photo
     * path. Outside template mode, REC and MV also need at least 800 ms, so a 700 ms clip shows
     * the 0.8 toast. The photo position skips both checks.
     */
    private void gotoEdit() {
        if (curPosition == POSITION_REC) {
            if (!bSelectPhoto) {
                if (isInMin()) {
                    onToast(getString(R.string.camera_min_limit_text, String.valueOf(mVideoMinTime / 1000)));
                    return;
                }
            }
        } else if (curPosition == POSITION_MV) {
            if (isInMin()) {
                onToast(getString(R.string.camera_min_limit_text, String.valueOf(mMVMinTime / 1000)));
                return;
            }
        }
        if (!mIsTemplate) {
            if (curPosition == POSITION_REC || curPosition == POSITION_MV) {
                if (mCurrentTotalTime < 800) {
                    onToast(getString(R.string.camera_min_limit_text, String.valueOf(0.8)));
                    return;
                }
            }
        }
        saveMedia();
    }

    /**
     * Chooses by segment count: one segment is used as it is, several are merged or listed, and
     * none means a photo result.
     */
    private void saveMedia() {
        if (mViewModel.getRecordVideoList().getValue().size() == 1) {
            //只有一个视频需要被编辑
            onSingleVideoSavedEndGoResultSize1();
        } else if (mViewModel.getRecordVideoList().getValue().size() > 1)
            onSingleVideoSavedEndGoResultMore();
        else
            onSingleVideoSavedEndGoResultSize0();
    }

    /**
     * Merges every recorded segment into m_LocalSaveFileName and reports an error code to the
     * listener. No canvas colour is given.
     */
    private void fastSave(ExportEndListener listener) {
        String customCanvasColor = null;
        fast(mViewModel.getRecordVideoList().getValue(), customCanvasColor, m_LocalSaveFileName, listener);
    }

    /**
     * Uses the only segment's file as the result. Nothing happens if its path is empty.
     */
    private void onSingleVideoSavedEndGoResultSize1() {
        m_LocalSaveFileName = mViewModel.getRecordVideoList().getValue().get(0).getMediaPath();
        if (!TextUtils.isEmpty(m_LocalSaveFileName)) {
            onSaveSuccessed(null);
        }
    }

    /**
     * The single-url success ignores its argument because fixSave2DCIM has already put the merged
     * path in m_LocalSaveFileName. The list success passes the per-segment paths on.
     */
    private void onSingleVideoSavedEndGoResultMore() {
        fixSave2DCIM(new CallBack() {
            @Override
            public void onSuccess(String url) {
                onSaveSuccessed(null);
            }

            @Override
            public void onSuccess(ArrayList<String> urls) {
                onSaveSuccessed(urls);
            }

            @Override
            public void onMergeFailed() {
                onSingleVideoSavedEndGoResultSizeBiggerFailed(null);
            }
        });
    }

    /**
     * After a failed merge, edit-result callers still get goToEditResult with no list. Single-shot
     * callers get the first segment's path, which fixSave2DCIM kept, and the activity closes with
     * finish instead of finishCamGate.
     */
    private void onSingleVideoSavedEndGoResultSizeBiggerFailed(ArrayList<String> uris) {
        if (editResult) {
            goToEditResult(uris);
        } else {
            if (!mUseMultiShoot) {
                Intent intent = new Intent();
                intent.putExtra("intent_key_picture_path", m_LocalSavePicName);
                intent.putExtra("intent_key_video_path", mViewModel.getRecordVideoList().getValue().get(0).getMediaPath());
                backUseMvEdit(intent);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Photo mode returns only the picture path. Video mode returns the main path, plus the segment
     * list when it is not empty. The recorder is torn down before closing.
     */
    private void goToEditResult(ArrayList<String> uris) {
        Intent intent = new Intent();
        if (bSelectPhoto) {
            intent.putExtra("intent_key_picture_path", m_LocalSavePicName);
        } else {
            intent.putExtra("intent_key_video_path", m_LocalSaveFileName);
            if (uris != null && uris.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", uris);
            }
        }
        backUseMvEdit(intent);
        setResult(RESULT_OK, intent);
        finishCamGate();
    }

    /**
     * Tells the caller whether the media came from MV position.
     */
    private void backUseMvEdit(Intent intent) {
        intent.putExtra("intent_key_use_mv_edit", curPosition == POSITION_MV);
    }

    /**
     * Photo path: the picture is moved to the gallery first. If that fails the result carries a
     * null picture path.
     */
    private void onSingleVideoSavedEndGoResultSize0() {
        m_LocalSavePicName = insertPicToGallery(m_LocalSavePicName);
        if (editResult) {
            goToEditResult(null);
        } else {
            if (!mUseMultiShoot) {
                Intent intent = new Intent();
                intent.putExtra("intent_key_picture_path", m_LocalSavePicName);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * When merging is enabled, the output gets a fresh file name. On success every segment is
     * either copied to the album or deleted. On failure every segment except the first is deleted,
     * so the first can still be returned. Without merging, the segment paths, or their album
     * copies, are returned as a list and the main path is cleared.
     */
    private void fixSave2DCIM(final CallBack back) {
        if (enableMultiMerge) {
            m_LocalSaveFileName = PathUtils.getMp4FileNameForSdcard();
            fastSave(errorCode -> {
                if (errorCode >= VirtualVideo.RESULT_SUCCESS) {
                    for (MediaObject object : mViewModel.getRecordVideoList().getValue()) {
                        if (enableMultiVideoSaveToAlbum) {
                            doSaveAlbum(object.getMediaPath());
                        } else {
                            Utils.cleanTempFile(object.getMediaPath());
                        }
                    }
                    back.onSuccess(m_LocalSaveFileName);
                } else {
                    for (MediaObject object : mViewModel.getRecordVideoList().getValue()) {
                        if (!object.equals(mViewModel.getRecordVideoList().getValue().get(0))) {
                            Utils.cleanTempFile(object.getMediaPath());
                        }
                    }
                    back.onMergeFailed();
                }
            });
        } else {
            ArrayList<String> uris = new ArrayList<>();
            for (MediaObject object : mViewModel.getRecordVideoList().getValue()) {

                String url = object.getMediaPath();
                if (enableMultiVideoSaveToAlbum) {
                    url = doSaveAlbum(url);
                }
                uris.add(url);
            }
            m_LocalSaveFileName = null;
            back.onSuccess(uris);
        }
    }

    /**
     * The main file is copied to the album when it exists, and the copy's path replaces it in the
     * result. Edit-result callers go through goToEditResult; others get picture, video and list
     * extras here.
     */
    private void onSaveSuccessed(ArrayList<String> uris) {
        if (FileUtils.isExist(this, m_LocalSaveFileName)) {
            m_LocalSaveFileName = doSaveAlbum(m_LocalSaveFileName);
        }
        if (editResult) {
            goToEditResult(uris);
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", m_LocalSavePicName);
            intent.putExtra("intent_key_video_path", m_LocalSaveFileName);
            if (uris != null && uris.size() > 0) {
                intent.putStringArrayListExtra("intent_key_video_list_path", uris);
            }
            backUseMvEdit(intent);
            setResult(RESULT_OK, intent);
            finishCamGate();
        }
    }

    /**
     * Runs again after aspect switches. It cancels any pending countdown, re-initialises the
     * beauty model and lays out and prepares the preview; the menu is built only the first time.
     * The green-screen toast is shown once, and only when the AE template's name equals one of two
     * fixed names.
     */
    @Override
    public void onCameraPermissionGranted() {
        if (mHandler != null && mRunnableWaiting != null) {
            mHandler.removeCallbacks(mRunnableWaiting);
        }
        m_bIsWaiting = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableWaiting);
        }
        if (mBeautyModel != null) {
            mBeautyModel.reInit();
        }
        initCameraLayout();
        if (!isNotPrepared) {
            doMainFragment();
        }
        if (isTips && mAETemplateInfo != null) {
            if (mAETemplateInfo.getName().equals("林中阳光") || mAETemplateInfo.getName().equals("雪景")) {
                isTips = false;
                onToast(getString(R.string.vecamera_green_screen));
            }
        }
    }

    /**
     * Marks the menu as built, then starts a clean session. In template mode the template panel is
     * set up but its container is hidden right away.
     */
    private void doMainFragment() {
        isNotPrepared = true;
        initMenuLayout();
        goPreviewByCameraSizeMode();
        if (Utils.isTemplateMode(mUIType)) {
            onTemplateClick();
            $(R.id.functionFragment).setVisibility(View.GONE);
        }
    }

    /**
     * The beauty model is told before the camera switches.
     */
    @Override
    public void onSwitchCameraButtonClick() {
        mBeautyModel.onSwitchCamera();
        RecorderCore.switchCamera();
    }

    @Override
    public void setRecordSpeed(double speed) {
        mRecordSpeed = speed;
    }

    /**
     * Keeps the menu's progress limit in step with the new maximum.
     */
    @Override
    public void setRecordVideoMaxTime(int duration) {
        mVideoMaxTime = duration;
        if (mMenuFragment != null)
            mMenuFragment.setRecordVideoMaxTime(duration);
    }

    /**
     * Clearing both prepared flags makes initCameraLayout prepare the recorder again with the new
     * aspect size. The current session's segments are dropped from the list.
     */
    private void switchAsp() {
        mCameraPrepared = false;
        mRecordPrepared = false;
        RecorderCore.resetPrepared();
        goPreviewByCameraSizeMode();
        onCameraPermissionGranted();
    }

    /**
     * postValue lets filter pickers call this from any thread. The observer set in onCreate
     * applies the value.
     */
    @Override
    public void changeFilterLookup(VisualFilterConfig vfc, int index, String type) {
        mViewModel.getFilterLiveData().postValue(vfc);
    }

    @Override
    public void changeFilterValue(float v) {
        mViewModel.getFilterValueLiveData().postValue(v);
    }

    /**
     * For the preview request with RESULT_OK, action 88 returns the given path as the video with
     * action 0. Action 89 copies the path to the album and returns it with action 1 and MV edit
     * off. Other action values do nothing. With no data, the session is reset and the recorder
     * prepared again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RECORDER_PREVIEW) {
            if (data != null) {
                int action = data.getIntExtra("value", 0);
                if (action == 88) {
                    String path = data.getStringExtra("path");
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_action", 0);
                    intent.putExtra("intent_key_video_path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (action == 89) {
                    m_LocalSaveFileName = data.getStringExtra("path");
                    mIsSaveToAlbum = true;
                    m_LocalSaveFileName = doSaveAlbum(m_LocalSaveFileName);
                    Intent intent = new Intent();
                    intent.putExtra("intent_key_action", 1);
                    intent.putExtra("intent_key_picture_path", m_LocalSavePicName);
                    intent.putExtra("intent_key_video_path", m_LocalSaveFileName);
                    intent.putExtra("intent_key_use_mv_edit", false);
                    setResult(RESULT_OK, intent);
                    finishCamGate();
                }
            } else {
                mViewModel.getRecordVideoList().getValue().clear();
                mRecordTotalTime = 0;
                if (mMenuFragment != null) {
                    mMenuFragment.setProgress(-1);
                    mMenuFragment.showTempletBtn(true);
                    mMenuFragment.showDeleteBtn(false);
                    mMenuFragment.showCustomMenuBtn(false);
                }
                // Clearing the flag makes the initCameraLayout call below run prepare again.
                mRecordPrepared = false;
                if (RecorderCore.isRegistedOsd()) {
                    RecorderCore.registerOSD(null);
                }
                initCameraLayout();
            }
        }
    }

    /**
     * isTips limits the green-screen toast to one showing. isNotPrepared starts false and turns
     * true once doMainFragment has built the menu.
     */
    private boolean isTips = true;
    private boolean isNotPrepared = false;

    /**
     * Receives RecorderCore's camera, prepare, record and shot events. A new instance is made on
     * each prepare, so its failure and save flags start fresh.
     */
    class RecorderCallback implements IRecorderCallBackShot {
        /**
         * Set by onRecordFailed so that the next onRecordBegin skips the status update once.
         */
        private boolean mIsFailed = false;
        /**
         * Starts true, so a segment that ends without an explicit stop goes to gotoEdit.
         * stopLiveOrRecordStream sets it on each stop.
         */
        private boolean mSave = true;

        /**
         * Clears both the recording flag and the pending output path.
         */
        @Override
        public void onPermissionFailed(int permission, String s) {
            Log.e(TAG, "onPermissionFailed: " + permission + " " + s);
            mIsRecording = false;
            setRecordingStatus(false);
            m_LocalSaveFileName = null;

        }

        /**
         * Code 1 means the photo succeeded. Multi-shoot only saves the photo. Otherwise the photo
         * goes to edit, after an album copy when editResult is set.
         */
        @Override
        public void onScreenShot(int code, String picPath) {
            if (code == 1) {
                //拍照成功
                if (editResult) {
                    // With an edit result, the photo must reach the gallery before editing, and a
                    // null path ends the flow there.
                    String path = insertPicToGallery(picPath);
                    if (!TextUtils.isEmpty(path)) {
                        m_LocalSavePicName = path;
                        gotoEdit();
                    }
                } else {
                    if (mUseMultiShoot) {
                        // Multi-shoot only keeps the photo; it does not go to gotoEdit.
                        insertPicToGallery(picPath);
                    } else {
                        if (!TextUtils.isEmpty(picPath)) {
                            m_LocalSavePicName = picPath;
                            gotoEdit();
                        }
                    }
                }
            } else {
                Toast.makeText(RecorderActivity.this, getResources().getString(R.string.vecamera_take_photo_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRecordFailed(int errorCode, String s) {
            mIsFailed = true;//录制失败
            // Error -3 shows the audio permission message and -16 shows the code itself. Any other
            // error code sets the failure flag without a toast.
            if (errorCode == -3) {
                Toast.makeText(RecorderActivity.this, getString(R.string.vecamera_permission_audio_error_p_allow), Toast.LENGTH_SHORT).show();
            } else if (errorCode == -16) {
                Toast.makeText(RecorderActivity.this, getString(R.string.vecamera_error_code, errorCode), Toast.LENGTH_SHORT).show();
            }
        }

        public void setSave(boolean save) {
            mSave = save;
        }

        /**
         * Only a recordError of 1 or more counts as a finished segment. Its duration is read from
         * the file in seconds and added in milliseconds, for example 4000 plus 2.5 s gives 6500. A
         * non-positive duration adds nothing, but the segment still joins the list.
         */
        @Override
        public void onRecordEnd(int recordError, String s) {
            mIsRecording = false;//停止录制
            if (needPostRecycleCameraView) { // 当正在录制时离开界面不要释放采集，当停止录制后主动释放来使下次启动采集时不会卡
                // release camera preview
                needPostRecycleCameraView = false;
                RecorderCore.resetPrepared();
            }
            if (recordError >= 1) {
                // 录制MV结束
                VideoConfig config = new VideoConfig();
                int recordDuration = Utils.s2ms(VirtualVideo.getMediaInfo(m_LocalSaveFileName, config));
                if (recordDuration > 0) {
                    mRecordTotalTime += recordDuration;
                }
                mCurrentTotalTime = mRecordTotalTime;
                try {
                    MediaObject object = VirtualVideo.createScene().addMedia(m_LocalSaveFileName);
                    mViewModel.getRecordVideoList().getValue().add(object);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                setRecordingStatus(false);

                if (mSave) {
                    gotoEdit();
                }
            }

        }

        /**
         * Asks RecorderCore for its real state instead of assuming the recording started.
         */
        @Override
        public void onRecordBegin(int recordError, String s) {
            if (mIsFailed) {
                mIsFailed = false;
                return;
            }
            setRecordingStatus(RecorderCore.isRecording());
        }

        /**
         * Code -2 means camera permission failed. Codes of 1 or more mark the camera ready and
         * sync the lens flag. Other codes are only logged.
         */
        @Override
        public void onCamera(int cameraCode, String cameraInfo) {
            LogUtil.i(TAG, "onCamera: " + cameraCode + " resultInfo:" + cameraInfo + " ");
            if (cameraCode == -2) {
                mCameraPrepared = false;
                //摄像头无访问权限
                onCameraPermissionFailed();
            } else if (cameraCode >= 1) {
                mCameraPrepared = true;
                mViewModel.getIsFront().setValue(RecorderCore.isFaceFront());
            }
        }

        @Override
        public void onPrepared(int recordError, String s) {
            LogUtil.i(TAG, "onPrepared: " + recordError + " " + s + " " + RecorderCore.isFaceFront());
            // After a successful prepare, the view-model state is applied again to the new
            // session: focus view, lens, beauty, and the filter with its saved strength, where NaN
            // keeps the filter's default. The template panel is re-initialised, and a pending
            // delayed template is flagged as ready.
            if (recordError == 1) {
                mGlTouchView.onPrepared();
                mViewModel.getIsFront().postValue(RecorderCore.isFaceFront());
                mViewModel.postBeauty();
                VisualFilterConfig vfc = mViewModel.getFilterLiveData().getValue();
                if (vfc != null) {
                    float value = mViewModel.getFilterValueLiveData().getValue();
                    if (!Float.isNaN(value)) {
                        vfc.setDefaultValue(value);
                    }
                    mViewModel.getFilterLiveData().postValue(vfc);
                }
                if (mTemplateFragment != null) {
                    mTemplateFragment.initAETemp();
                }
                if (null != mViewModel.getDelayAETemplate().getValue()) {
                    mViewModel.getPreparedForDelay().setValue(true);
                }
                mViewModel.getTemplateInfoMutableLiveData().getValue();
            } else {
                Log.e(TAG, "onPrepared: " + recordError + " " + s);
            }
        }

        /**
         * Called during recording with the duration of the current segment. The running total is
         * mRecordTotalTime plus curRecordDuration, all in ms. In template mode, recording stops
         * once the total reaches mTemplateTime; with the default of 0, that happens on the first
         * tick. MV mode caps at the smaller of the video and MV maximums, or at the MV maximum
         * alone when the video maximum is 0. REC mode caps only when
         * mVideoMaxTime is not 0.
         */
        @Override
        public void onGetRecordStatus(int curRecordDuration, int frameIndex, int cur) {
            if (mIsTemplate && mTemplateTime <= mRecordTotalTime + curRecordDuration) {
                onCloseOrPauseRecordClick();
            }
            if (null != mMenuFragment) {
                mMenuFragment.setProgress(mRecordTotalTime + curRecordDuration);
            }
            if (curPosition == POSITION_MV) {
                // In MV mode the cap is the smaller of the two maximums. For example, video max
                // 60000 and MV max 15000 give 15000, so 12000 recorded plus a 3500 ms segment
                // stops the recording. The return skips the update below, so the minimum check
                // uses the previous tick's total.
                if (mIsRecording && mRecordTotalTime + curRecordDuration > (mVideoMaxTime != 0 ? Math.min(mVideoMaxTime, mMVMaxTime) : mMVMaxTime)) {
                    onCloseOrPauseRecordClick();
                    return;
                }
            } else if (curPosition == POSITION_REC) {
                if (mVideoMaxTime != 0 && (mIsRecording && mRecordTotalTime + curRecordDuration > mVideoMaxTime)) {
                    onCloseOrPauseRecordClick();
                    return;
                }
            }
            // Kept current on each tick so that the minimum checks compare the live length.
            mCurrentTotalTime = mRecordTotalTime + curRecordDuration;
        }
    }

    /**
     * Result of fixSave2DCIM: one merged path, a per-segment path list, or a merge failure.
     */
    interface CallBack {
        void onSuccess(String url);

        void onSuccess(ArrayList<String> uri);

        void onMergeFailed();
    }

    /**
     * Hides the zoom value; it is posted 800 ms after each scale step.
     */
    private Runnable mDelayOut = new Runnable() {
        @Override
        public void run() {
            if (mMenuFragment != null)
                mMenuFragment.onZoomValueVisible(View.GONE);
        }
    };

    /**
     * Each tick shows the current number, scales it from 1x to 2x over 500 ms, schedules the next
     * tick in 1000 ms and lowers step. Starting from 5 it shows 5, 4, 3, 2 and 1, and about 5 s
     * after the first tick it fires the shot or toggles recording. It stops quietly once
     * m_bIsWaiting is cleared.
     */
    private final Runnable mRunnableWaiting = new Runnable() {
        @Override
        public void run() {
            if (m_bIsWaiting) {
                if (step < 1) {
                    finishWaitingRecord();
                    synchronized (RecorderActivity.this) {
                        if (bSelectPhoto)
                            onShot(mViewModel.getRecordAspType().getValue());
                        else {
                            onRecordButtonClick();
                        }
                    }
                } else {
                    mTVDelay.setText(Integer.toString(step));
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2.0f, 1f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    mTVDelay.startAnimation(scaleAnimation);
                    mHandler.postDelayed(mRunnableWaiting, 1000);
                    step--;
                }
            }
        }
    };
}
