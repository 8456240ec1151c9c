/*
 * Runs the camera screen's menu overlay. It inflates the layout, connects each button to a
 * CameraMenuListener callback, and mirrors state kept in an activity-scoped CameraViewModel: front
 * camera, selected template, zoom, aspect type and the recorded-clip list. setMenuListener must be
 * called before the view is created, because onCreateView reads the listener's camera-only mode
 * without a null check. The host reports recording progress, deletions and start/stop through
 * setProgress, onDelete and showMenu, and those methods re-derive which controls are visible. The
 * zoom bar and the speed row close on their own after 3 seconds, driven by a main-looper Handler
 * whose pending work is reset on each interaction.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.listener.CameraMenuListener;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.ui.CameraMenu;
import com.dalrivio.camera.ui.CustomMenuView;
import com.dalrivio.camera.ui.ExtRadioGroup;
import com.dalrivio.camera.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.ui.ZoomView;
import com.dalrivio.camera.ui.ZoomViewBar;
import com.dalrivio.publik.utils.glide.GlideUtils;
import com.dalrivio.camera.utils.PopWindCameraProportion;
import com.dalrivio.camera.utils.PopWindCameraWhiteBalance;
import com.dalrivio.camera.utils.Utils;
import com.dalrivio.camera.utils.ViewAnimationUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.util.ArrayList;
import java.util.List;

public class CameraMenuFragment extends BaseFragment {
    /**
     * Speed multipliers chosen by index in the speed radio group. Index 2 is 1.0 (normal speed);
     * getSpeedIndex falls back to it, and selecting it leaves the speed button unselected.
     */
    private static final double[] SPEED_DEFINE = new double[]{1D / 3D, 0.5D, 1L, 2L, 3L};
    private CameraMenu mTvSetting;
    private CameraMenu mTvSpeed;
    private CameraMenu mTvCountDown;
    private CameraMenu mTvFlashLamp;
    private CameraMenu mTvFlip;
    private CameraMenu mTvBeautify;
    private CameraMenu mTvFilter;
    private CameraMenu mTvParticle;
    private CameraMenu mTvProportion;
    private CameraMenu mTvBalance;
    private ImageView mIvAlbum;
    private ViewGroup mAlbumParent;
    private ImageView mIvDelete;
    private ImageView mIvComplete;
    private ImageView mIvCancel;
    private ExtRadioGroup mExtRadioGroup;
    private RecorderProgressViewNew mBtnRecorder;
    private TextView mTvTime;
    private CameraMenuListener mMenuListener;
    private CustomMenuView mCustomMenuView;
    private ViewGroup aeTempletMenu;
    private ExtRoundRectSimpleDraweeView mBtnTemp;
    private ViewGroup mBottomLayout;
    private ZoomView mTVZoom;
    private ViewGroup mZoomGroup;
    private ZoomViewBar mZoomViewBar;
    private TextView tvZoomValue;
    /**
     * What code that mHandler turns into outZoomBar, closing the zoom bar.
     */
    private static final int MSG_ANIM_ZOOM = 0x00000002;
    private CameraViewModel mViewModel;
    private ImageManager.ImageListParam ilpParam;
    private TextView mTvMusic;
    private View mTvMusicClose;
    /**
     * Id of the active capture entry, matching the CustomMenuView bean ids. 100 is the
     * vecamera_menu_MV_15s entry, 101 the videotape entry and 102 the photograph entry. It starts
     * on 101.
     */
    private int mCurrentMenu = 101;
    /**
     * Compared by exact equality in getSpeedIndex, so it only maps back to a radio index when it
     * holds a value taken from SPEED_DEFINE.
     */
    private double mCurrentSpeed = 1;
    /**
     * Read from the SDK camera config. initView branches on it for the starting control visibility
     * and record-button status, and showCustomMenuBtn branches on it for the mode switcher.
     */
    private int mUIType = 0;

    public static CameraMenuFragment newInstance() {
        return new CameraMenuFragment();
    }

    /**
     * Posted 3 seconds after the menu group expands, so the labels under the icons disappear
     * again. The open button removes it before every toggle.
     */
    private Runnable mDelayAlphaGone = () -> {
        onHideMenuText(true);
    };
    private LinearLayout mAllMenuGroup;
    private ImageView mIvOpen;

    /**
     * Applies the same hidden state to the labels of all ten CameraMenu buttons, so they are
     * always shown or hidden together.
     */
    private void onHideMenuText(boolean isGone) {
        mTvSetting.hideText(isGone);
        mTvSpeed.hideText(isGone);
        mTvFilter.hideText(isGone);
        mTvCountDown.hideText(isGone);
        mTvFlashLamp.hideText(isGone);
        mTvFlip.hideText(isGone);
        mTvBalance.hideText(isGone);
        mTvBeautify.hideText(isGone);
        mTvParticle.hideText(isGone);
        mTvProportion.hideText(isGone);
    }

    /**
     * The aspect-ratio button is visible only when no template is selected and the ViewModel's
     * clip list is empty. For example, with one recorded clip it becomes GONE. The clip-list
     * LiveData must already hold a list.
     */
    private void checkProportion() {
        //默认模版状态
        AETemplateInfo info = mViewModel.getTemplateInfoMutableLiveData().getValue();
        if (info == null) {
            mTvProportion.setVisibility(mViewModel.
                    getRecordVideoList().getValue().size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            mTvProportion.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_menu_fragment_layout, container, false);
        mBottomLayout = $(R.id.bottomLayout);
        // Scoped to the activity, so every fragment of the same activity shares these LiveData
        // values.
        mViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        mViewModel.getIsFront().observe(getViewLifecycleOwner(), this::onFrontCamera);
        // A template change swaps the template icon, record-button status and background music. It
        // then re-checks the aspect button and the record limit, because in fixRecordMaxTime a
        // template's duration overrides the per-menu limit.
        mViewModel.getTemplateInfoMutableLiveData().observe(getViewLifecycleOwner(), functionInfo -> {
            if (functionInfo == null) {
                Glide.with(this).load(R.drawable.vecamera_menu_template).into(mBtnTemp);
                mBtnRecorder.setStatue(101);
                selectedMusic(null);
            } else {
                GlideUtils.setCover(Glide.with(this), mBtnTemp, functionInfo.getIconPath());
                mBtnRecorder.setStatue(103);

                // The template's music is wrapped in a MusicData carrying the template's name, so
                // the music label shows that name.
                MusicData musicData = new MusicData(functionInfo.getMusic());
                musicData.setName(functionInfo.getName());
                selectedMusic(musicData);
            }
            checkProportion();
            // Uses the switcher's current position, translated to a menu id, rather than
            // mCurrentMenu.
            fixRecordMaxTime(mCustomMenuView.getMenuId(mCustomMenuView.getIndex()));
        });

        // Must be read before initView, which branches on it.
        this.mUIType = SdkEntry.getSdkService().getCameraConfig().cameraUIType;
        initView();

        mAllMenuGroup = $(R.id.menu_live_all);
        mIvOpen = $(R.id.menu_iv_open);
        // The open button's selected state records whether the menu group is expanded. Clearing
        // the animation and the pending label runnable first stops a quick close-and-reopen from
        // hiding the labels early.
        mIvOpen.setOnClickListener(v -> {
            mIvOpen.clearAnimation();
            mIvOpen.removeCallbacks(mDelayAlphaGone);
            boolean open = !mIvOpen.isSelected();
            if (open) {
                mAllMenuGroup.setVisibility(View.VISIBLE);
                ViewAnimationUtils.expand(mAllMenuGroup);
                onHideMenuText(false);
                // The labels stay visible for 3 seconds after expanding; mDelayAlphaGone then
                // hides them.
                mIvOpen.postDelayed(mDelayAlphaGone, 3000);
            } else {
                mIvOpen.clearAnimation();
                ViewAnimationUtils.collapse(mAllMenuGroup);
                onHideMenuText(true);
            }
            mIvOpen.setSelected(open);
        });
        // Camera-only mode 2 limits the album to photos and forces menu 102; mode 1 limits it to
        // videos and forces 101. Both hide the switcher. Any other mode lists all media and builds
        // the switcher with entries 101 and 102, plus 100 when mUIType is 3.
        if (mMenuListener.getCameraOnlyMode() == 2) {
            ilpParam = ImageManager.allPhotos(true, true);
            mCustomMenuView.setVisibility(View.INVISIBLE);
            // Posted rather than called, so onRectOrPhoto runs after onCreateView has returned and
            // the view is in place.
            mCustomMenuView.postDelayed(() -> {
                mCurrentMenu = 102;
                onRectOrPhoto(102);
            }, 0L);
        } else if (mMenuListener.getCameraOnlyMode() == 1) {
            ilpParam = ImageManager.allVideos(true, true);
            mCustomMenuView.setVisibility(View.INVISIBLE);
            mCustomMenuView.postDelayed(() -> {
                mCurrentMenu = 101;
                onRectOrPhoto(101);
            }, 0L);
        } else {
            ilpParam = ImageManager.allMedia(true, true);
            ArrayList<CustomMenuView.Bean> bean = new ArrayList<>();
            if (mUIType == 3) {
                bean.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_MV_15s),
                        100));
            }
            bean.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_videotape),
                    101));
            bean.add(new CustomMenuView.Bean(getString(R.string.vecamera_menu_photograph),
                    102));
            mCustomMenuView.addMenu(bean, mCurrentMenu);
            // Positions are turned into ids with getMenuId, because positions shift by one when
            // the 100 entry is present.
            mCustomMenuView.setListener(position -> onRectOrPhoto(mCustomMenuView.getMenuId(position)));
        }
        mTVZoom = $(R.id.tvZoom);
        // A callback with true sets zoom to 1x and false sets 2x. onRepeat opens the full zoom bar
        // instead.
        mTVZoom.setCallback(new ZoomView.Callback() {
            @Override
            public void onZoomValue(boolean zoom) {
                if (zoom) {
                    mViewModel.updateZoom(1.F);
                } else {
                    mViewModel.updateZoom(2.F);
                }
            }

            @Override
            public void onRepeat() {
                enterZoomBar();
            }
        });
        // Each zoom change updates the small button, the bar and the value label. Whole values
        // print without decimals: 2.0 becomes "2x", while 1.5 stays "1.5x".
        mViewModel.getZoomValueLiveData().observe(getViewLifecycleOwner(), value -> {
            if (value != null) {
                mTVZoom.updateValue(value);
                mZoomViewBar.setValue(value);
                tvZoomValue.setText((value % 1F == 0 ? ((int) value.floatValue() + "") : (value + "")) + "x");
            }
        });
        // Starting a drag cancels the pending auto-close so the bar can't close mid-drag.
        // Releasing applies the final value and restarts the 3-second countdown.
        mZoomViewBar.setOnSeekListener(new ZoomViewBar.OnSeekListener() {
            @Override
            public void onSeekStart(float progressF) {
                mHandler.removeMessages(MSG_ANIM_ZOOM);
            }

            @Override
            public void onSeek(float progressF) {
                mViewModel.updateZoom(progressF);
            }

            @Override
            public void onSeekEnd(float progressF) {
                mViewModel.updateZoom(progressF);
                onDelayZoomOut();
            }
        });
        // The music entry appears only when the SDK net config has a non-empty sound URL. The
        // result is kept so that outZoomBar and showMenu restore this visibility rather than
        // forcing VISIBLE.
        nMusicVisibility = TextUtils.isEmpty(SdkEntry.getSdkService()
                .getNetConfig().mSoundUrl) ? View.GONE : View.VISIBLE;
        $(R.id.musicLayout).setVisibility(nMusicVisibility);
        // Depends on ilpParam, which is set by the camera-only-mode branch above.
        loadAlbum();
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mainLayout is visible only between enterZoomBar and outZoomBar, so a tap on it closes
        // the open zoom bar.
        $(R.id.mainLayout).setOnClickListener((v) -> {
            outZoomBar();
        });
    }

    /**
     * Main-looper handler that carries both the zoom-bar close message and the speed-row hide
     * runnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ANIM_ZOOM:
                    outZoomBar();
                    break;
            }
        }
    };

    /**
     * Removing the old message first keeps exactly one close pending, so every call pushes the
     * close 3 seconds out from now.
     */
    private void onDelayZoomOut() {
        mHandler.removeMessages(MSG_ANIM_ZOOM);
        mHandler.sendEmptyMessageDelayed(MSG_ANIM_ZOOM, 3000);
    }


    /**
     * Changes the zoom value label only when both views exist and the zoom bar is closed. While
     * the bar is open, enterZoomBar's VISIBLE label is left alone.
     */
    public void onZoomValueVisible(int visibility) {
        if (tvZoomValue != null && mZoomGroup != null &&
                mZoomGroup.getVisibility() != View.VISIBLE) {
            if (tvZoomValue.getVisibility() != visibility) {
                tvZoomValue.setVisibility(visibility);
            }
        }
    }

    /**
     * Swaps the small zoom button for the full bar and hides the menu strip, cancel button and
     * music entry. The listener's touch view is disabled until outZoomBar re-enables it. The
     * 3-second auto-close is armed immediately.
     */
    private void enterZoomBar() {
        mTVZoom.setVisibility(View.GONE);
        mZoomGroup.setVisibility(View.VISIBLE);
        tvZoomValue.setVisibility(View.VISIBLE);
        $(R.id.svMenu).setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.GONE);
        $(R.id.musicLayout).setVisibility(View.GONE);
        View mDetectorView = mMenuListener.getTouchView();
        if (mDetectorView != null) {
            mDetectorView.setEnabled(false);
        }
        onDelayZoomOut();
        $(R.id.mainLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Reverses enterZoomBar. The music entry returns to nMusicVisibility, so an unavailable music
     * feature stays hidden.
     */
    private void outZoomBar() {
        tvZoomValue.setVisibility(View.GONE);
        mTVZoom.setVisibility(View.VISIBLE);
        mZoomGroup.setVisibility(View.GONE);
        $(R.id.svMenu).setVisibility(View.VISIBLE);
        $(R.id.ivCancel).setVisibility(View.VISIBLE);
        $(R.id.musicLayout).setVisibility(nMusicVisibility);
        View mDetectorView = mMenuListener.getTouchView();
        if (mDetectorView != null) {
            mDetectorView.setEnabled(true);
        }
        $(R.id.mainLayout).setVisibility(View.GONE);
    }

    public void hideZoom(boolean hide) {
        if (mTVZoom != null) {
            mTVZoom.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The front camera disables the flash toggle and clears it. The back camera re-reads the flash
     * state from RecorderCore, so the button matches the recorder. Returns early if the button is
     * not bound yet.
     */
    private void onFrontCamera(boolean isFront) {
        if (mTvFlashLamp == null) {
            return;
        }
        if (isFront) {
            mTvFlashLamp.setEnabled(false);
            mTvFlashLamp.setSelected(false);
        } else {
            mTvFlashLamp.setEnabled(true);
            mTvFlashLamp.setSelected(RecorderCore.getFlashMode());
        }
    }

    /**
     * Uses the first item of the list chosen by ilpParam as the album thumbnail. Nothing loads
     * when getImageAt(0) returns null.
     */
    private void loadAlbum() {
        FragmentActivity activity = requireActivity();
        if (activity != null) {
            IImage iImage = ImageManager.makeImageList(activity.getContentResolver(), ilpParam).getImageAt(0);
            if (iImage != null) {
                GlideUtils.setCover(Glide.with(this), mIvAlbum,
                        iImage.getDataPath());
            }
        }
    }

    private void initView() {
        tvZoomValue = $(R.id.tvZoomValue);
        mZoomViewBar = $(R.id.zoomViewBar);
        mZoomGroup = $(R.id.groupZoomLayout);
        mBtnRecorder = $(R.id.btnRecorder);
        mIvCancel = $(R.id.ivCancel);

        mIvAlbum = $(R.id.ivAlbum);
        mAlbumParent = $(R.id.linearAlbum);
        mIvDelete = $(R.id.ivDelete);
        mIvComplete = $(R.id.ivComplete);
        mIvDelete.setVisibility(View.GONE);
        mIvComplete.setVisibility(View.GONE);

        mTvTime = $(R.id.tvTime);

        mTvSetting = $(R.id.tvSetting);
        mTvSpeed = $(R.id.tvSpeed);
        mTvCountDown = $(R.id.tvCountDown);
        mTvFlashLamp = $(R.id.tvFlashLamp);
        mTvFlip = $(R.id.tvFlip);
        mTvBalance = $(R.id.tvWhiteBalance);
        mTvBeautify = $(R.id.tvBeautify);
        mTvParticle = $(R.id.tvParticle);
        mTvFilter = $(R.id.tvFilter);
        mTvProportion = $(R.id.tvProportion);
        mExtRadioGroup = $(R.id.mixRecorderSpeed);
        mCustomMenuView = $(R.id.cmv_rec_photo);
        aeTempletMenu = $(R.id.aeTempletMenu);
        mBtnTemp = $(R.id.ivRecorderTemplet);
        mTvMusic = $(R.id.tv_music);
        mTvMusicClose = $(R.id.tvClearSound);
        // Each UI type from 0 to 5 sets the aspect button, template menu, switcher visibility and
        // starting record-button status. Any other value leaves the layout's defaults.
        if (mUIType == 0) {
            mTvProportion.setVisibility(View.VISIBLE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(101);
        } else if (mUIType == 1) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(101);
        } else if (mUIType == 2) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(101);
        } else if (mUIType == 3) {
            mTvProportion.setVisibility(View.VISIBLE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(100);
        } else if (mUIType == 4) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(103);
        } else if (mUIType == 5) {
            mTvProportion.setVisibility(View.GONE);
            aeTempletMenu.setVisibility(View.VISIBLE);
            mCustomMenuView.setVisibility(View.VISIBLE);
            mBtnRecorder.setStatue(103);
        }
        // The radio index picks a speed from SPEED_DEFINE. For example, index 0 gives 1/3 and
        // marks the speed button selected, while index 2 gives 1.0 and unselects it. Every pick
        // restarts the 3-second hide of the speed row.
        mExtRadioGroup.setIListener(index -> {
            mTvSpeed.setSelected(index != 2);
            mCurrentSpeed = SPEED_DEFINE[index];
            if (mMenuListener != null) {
                mMenuListener.onSpeed(mCurrentSpeed);
            }
            autoDelayHideSpeed();
        });
        // Restores the radio selection from mCurrentSpeed; a speed not in the table selects index
        // 2.
        int position = getSpeedIndex();
        mExtRadioGroup.addMenu(position, getResources().
                getStringArray(R.array.vecamera_record_speed));

        mIvCancel.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onCancel();
            }
        });

        // Closes any child fragment first. The popup then writes the chosen aspect type back into
        // the shared ViewModel LiveData.
        mTvProportion.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.exitChildFragment();
            }
            new PopWindCameraProportion().show(getActivity(), mTvProportion,
                    mViewModel.getRecordAspType().getValue(), aspType ->
                            mViewModel.getRecordAspType().setValue(aspType));
        });
        mTvSetting.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onSetting();
            }
        });
        // When exitChildFragment returns true, the speed row is always opened; otherwise the tap
        // toggles it. Without a listener the tap does nothing.
        mTvSpeed.setOnClickListener(v -> {
            if (mMenuListener != null) {
                if (mMenuListener.exitChildFragment()) {
                    showSpeedLayout(true);
                } else {
                    showSpeedLayout(!($(R.id.ll_speed).getVisibility() == View.VISIBLE));
                }
            }
        });

        // Hides the bottom controls and closes the speed row before passing the record button's
        // total time to the countdown callback.
        mTvCountDown.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onCountDown(mBtnRecorder.getTotalTime());
            }
        });
        // The selected state flips at once. 50 ms later the flash mode is applied and the isFront
        // value is reposted, so onFrontCamera re-syncs the button with RecorderCore.
        mTvFlashLamp.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mTvFlashLamp.setSelected(!mTvFlashLamp.isSelected());
                mTvFlashLamp.postDelayed(() -> {
                    RecorderCore.setFlashMode(mTvFlashLamp.isSelected());
                    mViewModel.getIsFront().postValue(mViewModel.getIsFront().getValue());
                }, 50L);
            }
        });
        mTvFlip.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onFlip();
            }
        });

        mTvBalance.setOnClickListener(v -> {
            showSpeedLayout(false);
            if (mMenuListener != null) {
                mMenuListener.exitChildFragment();
            }
            new PopWindCameraWhiteBalance().show(getActivity(), mTvBalance, mViewModel);
        });

        mTvBeautify.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onBeautify();
            }
        });
        mTvParticle.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onParticle();
            }
        });
        mTvFilter.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onFilter();
            }
        });
        mAlbumParent.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onAlbum();
            }
        });
        mIvDelete.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onDelete();
            }
        });
        mIvComplete.setOnClickListener(v -> {
            if (mMenuListener != null) {
                mMenuListener.onComplete();
            }
        });
        // Every touch event goes to the listener. Returning true consumes it, so the record
        // button's own touch handling never runs.
        mBtnRecorder.setOnTouchListener((v, event) -> {
            if (mMenuListener != null) {
                mMenuListener.onRecorder(event);
            }
            return true;
        });
        mBtnTemp.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onTemplate();
            }
        });
        mTvMusic.setOnClickListener(v -> {
            if (mMenuListener != null) {
                shotBtn(true);
                mMenuListener.onMusic();
            }
        });
        // Goes through selectedMusic(null), which also resets the label and notifies the listener.
        mTvMusicClose.setOnClickListener(v -> selectedMusic(null));
    }

    /**
     * Re-applies the record limit for the switcher's current entry. It does nothing before
     * initView has bound the switcher.
     */
    public void reSetConfig() {
        if (mCustomMenuView != null) {
            fixRecordMaxTime(mCustomMenuView.getMenuId(mCustomMenuView.getIndex()));
        }
    }

    /**
     * The menu is stored into mCurrentMenu. Photo mode hides speed and countdown
     * and skips fixRecordMaxTime. The time label is hidden in both modes until progress arrives.
     */
    public void onRectOrPhoto(int menu) {
        this.mCurrentMenu = menu;
        if (mMenuListener != null) {
            mMenuListener.onRectOrPhoto(menu);
        }
        mBtnRecorder.setStatue(menu);
        if (menu == 102) {
            mTvSpeed.setVisibility(View.GONE);
            mTvCountDown.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
        } else {
            // Without a template, menu 100 caps recording at 15000 ms and 101 uses
            // AppConfiguration's maximum.
            fixRecordMaxTime(menu);
            mTvSpeed.setVisibility(View.VISIBLE);
            mTvCountDown.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.GONE);
        }
    }

    /**
     * A selected template's duration always wins. Otherwise menu 100 gets 15 seconds and any other
     * id gets the app-wide maximum. The host must be an AbstractRecordActivity, because the cast
     * is unchecked.
     */
    private void fixRecordMaxTime(int menu) {
        AETemplateInfo info = mViewModel.getTemplateInfoMutableLiveData().getValue();
        if (info != null) {
            ((AbstractRecordActivity) requireActivity())
                    .setRecordVideoMaxTime(info.getDurationMs());
        } else {
            if (menu == 100) {
                ((AbstractRecordActivity) requireActivity())
                        .setRecordVideoMaxTime(15 * 1000);
            } else {
                ((AbstractRecordActivity) requireActivity())
                        .setRecordVideoMaxTime(AppConfiguration.getRecordMaxDurationMs());
            }
        }
    }

    /**
     * A linear search using exact double equality. Any value not in the table falls back to index
     * 2, which is 1.0.
     */
    private int getSpeedIndex() {
        for (int i = 0; i < SPEED_DEFINE.length; i++) {
            if (mCurrentSpeed == SPEED_DEFINE[i])
                return i;
        }
        return 2;
    }

    /**
     * The ring progress and the time label are both driven from the same value.
     */
    public void setProgress(int time) {
        mBtnRecorder.setProgress(time);
        updateRecordTime(time);
    }

    /**
     * A positive total shows the formatted time. Zero or a negative total hides the label, which
     * is what onRemake relies on.
     */
    private void updateRecordTime(int total) {
        if (total > 0) {
            if (mTvTime.getVisibility() != View.VISIBLE) {
                mTvTime.setVisibility(View.VISIBLE);
            }
            mTvTime.setText(Utils.stringForTime(total, false, false));
        } else {
            mTvTime.setVisibility(View.GONE);
        }
    }

    /**
     * Null resets the label to the prompt text and hides the clear button; otherwise it shows the
     * music name next to the clear button. In both cases the listener receives null or
     * music.getMusic(). Returns silently before initView, and mMenuListener must already be set.
     */
    public void selectedMusic(MusicData music) {
        if (mTvMusic == null) return;
        if (music == null) {
            mTvMusic.setText(R.string.vecamera_music_selected);
            mTvMusicClose.setVisibility(View.GONE);
            mTvMusic.setBackgroundResource(R.drawable.vecamera_bg_select_music);
            mMenuListener.onMusic(null);
        } else {
            mTvMusic.setBackgroundResource(R.drawable.vecamera_bg_select_music_left);
            mTvMusicClose.setVisibility(View.VISIBLE);
            mTvMusic.setText(music.getName());
            mMenuListener.onMusic(music.getMusic());
        }
    }

    public void addPauseTime() {
        mBtnRecorder.addPauseTime();
    }

    /**
     * Called with true before the countdown, beauty, filter, particle, template and music panels
     * open. Hiding also closes the speed row and cancels its timer.
     */
    public void shotBtn(boolean shot) {
        mBottomLayout.setVisibility(shot ? View.GONE : View.VISIBLE);

        if (shot) {
            showSpeedLayout(false);
        }
    }

    /**
     * Delete and complete always appear together. The switcher is requested only while they are
     * hidden, and the template button only while the listener reports no clips. Does nothing until
     * the view is bound.
     */
    public void showDeleteBtn(boolean show) {
        if (mIvDelete != null) {
            mIvDelete.setVisibility(show ? View.VISIBLE : View.GONE);
            mIvComplete.setVisibility(show ? View.VISIBLE : View.GONE);
            showCustomMenuBtn(!show);
            showTempletBtn(mMenuListener.getVideoList() == 0);
        }
    }

    /**
     * Rolls the button back to the new total, then re-derives every clip-dependent control from
     * the listener's count. With clips left, delete and complete stay, the zoom button is hidden,
     * the album becomes invisible and settings are gone. With none, those controls return.
     */
    public void onDelete(int total) {
        mBtnRecorder.delete(total);
        updateRecordTime(total);
        showDeleteBtn(mMenuListener.getVideoList() > 0);
        hideZoom(mMenuListener.getVideoList() > 0);
        mAlbumParent.setVisibility(mMenuListener.getVideoList() == 0 ?
                View.VISIBLE : View.INVISIBLE);
        mTvSetting.setVisibility(mMenuListener.getVideoList() == 0 ?
                View.VISIBLE : View.GONE);
        checkProportion();
    }

    /**
     * Visibility the music entry returns to when nothing overrides it; set once in onCreateView.
     */
    private int nMusicVisibility = View.VISIBLE;

    /**
     * Switches the menu between recording and idle. While recording, controls become INVISIBLE and
     * so keep their layout space. When idle, clip-dependent controls follow the listener's clip
     * count.
     */
    public void showMenu(boolean isRecorder) {
        setRecording(isRecorder);
        List<View> views = new ArrayList<>();
        views.add(mTvFlashLamp);
        views.add(mTvSetting);
        views.add($(R.id.ivLine));
        views.add(mTvCountDown);
        views.add(mTvBeautify);
        views.add(mTvFilter);
        views.add(mAllMenuGroup);
        views.add(mIvOpen);
        for (View view : views) {
            view.setVisibility(isRecorder ? View.INVISIBLE : View.VISIBLE);
        }
        mIvCancel.setVisibility(isRecorder ? View.INVISIBLE : View.VISIBLE);
        mIvDelete.setVisibility(isRecorder ? View.INVISIBLE : View.VISIBLE);
        mIvComplete.setVisibility(isRecorder ? View.INVISIBLE : View.VISIBLE);
        mExtRadioGroup.setVisibility(isRecorder ? View.INVISIBLE : View.VISIBLE);

        $(R.id.musicLayout).setVisibility(isRecorder ?
                View.INVISIBLE : nMusicVisibility);
        // Overrides the loop's value for settings: GONE while recording or once any clip exists.
        mTvSetting.setVisibility(isRecorder ? View.GONE : (mMenuListener.getVideoList() == 0
                ? View.VISIBLE : View.GONE));

        mAlbumParent.setVisibility(isRecorder ? View.INVISIBLE : (mMenuListener.getVideoList() == 0
                ? View.VISIBLE : View.INVISIBLE));
        showCustomMenuBtn(!isRecorder);
        // When idle with at least one clip, the aspect button, switcher and zoom stay hidden. This
        // overrides the showCustomMenuBtn(true) call just above.
        if (!isRecorder && mMenuListener.getVideoList() > 0) {
            showProportionBtn(false);
            showCustomMenuBtn(false);
            hideZoom(true);
        }
        if (isRecorder) {
            showTempletBtn(false);
        } else {
            showTempletBtn(mMenuListener.getVideoList() == 0);
        }
    }

    /**
     * Showing the row arms its 3-second auto-hide; hiding it cancels any pending one.
     */
    public void showSpeedLayout(boolean show) {
        $(R.id.ll_speed).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            autoDelayHideSpeed();
        } else {
            mHandler.removeCallbacks(mDelayHideSpeed);
        }
    }

    /**
     * Removing before posting keeps a single pending hide, so each call restarts the full 3
     * seconds.
     */
    private void autoDelayHideSpeed() {
        mHandler.removeCallbacks(mDelayHideSpeed);
        mHandler.postDelayed(mDelayHideSpeed, 3000);
    }

    /**
     * Posted on mHandler by autoDelayHideSpeed and removed by showSpeedLayout(false).
     */
    private Runnable mDelayHideSpeed = () -> showSpeedLayout(false);

    /**
     * Either camera-only mode, and UI types 4 and 5, always hide the switcher. Otherwise it shows
     * only when requested and the ViewModel's clip list is empty.
     */
    public void showCustomMenuBtn(boolean show) {
        if (mMenuListener.getCameraOnlyMode() == 2) {
            mCustomMenuView.setVisibility(View.INVISIBLE);
        } else if (mMenuListener.getCameraOnlyMode() == 1) {
            mCustomMenuView.setVisibility(View.INVISIBLE);
        } else {
            if (mUIType == 3) {
                mCustomMenuView.setVisibility(show && mViewModel.
                        getRecordVideoList().getValue().size() == 0 ? View.VISIBLE : View.INVISIBLE);
            } else if (mUIType == 5 || mUIType == 4) {
                mCustomMenuView.setVisibility(View.INVISIBLE);
            } else {
                mCustomMenuView.setVisibility(show && mViewModel.
                        getRecordVideoList().getValue().size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void showProportionBtn(boolean show) {
        mTvProportion.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTempletBtn(boolean show) {
        aeTempletMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be called before the view is created, since onCreateView and most update methods
     * dereference the listener without a null check.
     */
    public void setMenuListener(CameraMenuListener menuListener) {
        mMenuListener = menuListener;
    }

    /**
     * Passes the limit to the record button as its total time. It is ignored until the view is
     * bound.
     */
    public void setRecordVideoMaxTime(int time) {
        if (mBtnRecorder != null) {
            mBtnRecorder.setTotalTime(time);
        }
    }

    /**
     * Requires the view to be bound, because mBtnRecorder is not null-checked here.
     */
    public void setRecording(boolean recording) {
        mBtnRecorder.setRecording(recording);
    }

    /**
     * Progress -1 resets the button, and a total of 0 hides the time label.
     */
    public void onRemake() {
        if (mBtnRecorder != null) {
            mBtnRecorder.setProgress(-1);
            updateRecordTime(0);
        }
    }
}
