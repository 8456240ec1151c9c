/*
 * Runs an editor for animated-text videos: it takes text nodes, a voice anchor, TTS audio, music
 * and a video path from the launching intent, builds a VirtualVideo preview, and lets bottom-menu
 * panels change music, volume, captions, background and aspect ratio before export. Captions are
 * turned into animation in an asynchronous chain. measureSize measures one TextNode, that node's
 * CaptionBroadcastReceiver calls measureSize again once the caption reports its size, and when
 * every node is measured loadAnim builds keyframes and rebuilds the preview. The flags first,
 * bRecordBackup and isAfterProportionModeChanged choose what each onPlayerPrepared callback does
 * next. mTextNodes, mWordList and mBackupNodes live in the activity-scoped view model, so
 * fragments that use the same view models see the same data.
 */
package com.pelvovik.demo.text;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.text.bean.AnimNode;
import com.pelvovik.demo.text.bean.CanvasInfo;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.text.fragment.CanvasFragment;
import com.pelvovik.demo.text.fragment.ProportionFragment;
import com.pelvovik.demo.text.fragment.SubtitleListFragment;
import com.pelvovik.demo.text.fragment.VolumeFragment;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.CoverCallback;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextAnimActivity extends BaseActivity implements VideoExportListener, ILoading {
    private final static String TAG = "TextAnimActivity";
    private static final String PARAM_TEXT_LIST = "_text_list";
    private static final String PARAM_ANCHOR = "_anchor";
    private static final String PARAM_DURATION = "_duration";
    private static final String PARAM_TTS_AUDIO_LIST = "_audio_list";
    private static final String PARAM_VIDEO_PATH = "_video_path";
    private static final String PARAM_MUSIC = "_music";

    /**
     * Packs the launch arguments into extras. onCreate reads back the anchor, duration, audio
     * list, music and video path under the same keys, and firstLoad reads the text list on the
     * first player prepare.
     */
    public static Intent createIntent(Context context,
                                      float duration,
                                      ItemVoice author,
                                      ArrayList<Music> audioList,
                                      ArrayList<TextNode> textList,
                                      String videoPath,
                                      MusicInfo musicInfo) {
        Intent i = new Intent(context, TextAnimActivity.class);
        i.putExtra(PARAM_ANCHOR, author);
        i.putExtra(PARAM_DURATION, duration);
        i.putExtra(PARAM_TTS_AUDIO_LIST, audioList);
        i.putExtra(PARAM_TEXT_LIST, textList);
        i.putExtra(PARAM_VIDEO_PATH, videoPath);
        i.putExtra(PARAM_MUSIC, musicInfo);
        return i;
    }


    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only acts on
     * results that carry this code.
     */
    private final int REQUEST_CODE_READ_EXTERNAL_ = 1;
    /**
     * Passed to SdkEntry.extractMusic. Its result in onActivityResult starts ExtractAudioActivity
     * under EXTRACT_VIDEO_NEW, and that second result is handed to the music panel.
     */
    final static public int EXTRACT_VIDEO = 201;
    final static public int EXTRACT_VIDEO_NEW = 202;

    private LoadingDialog mLoadingDialog;
    /*video size info*/
    private PreviewFrameLayout mPlayerContainer;
    private FrameLayout mLlContainer;
    private RadioGroup mRG;
    private ExtSeekBar2 mSbPosition;
    private TextColorpickerView mTextColorpickerView;

    private ImageView mIvPlay;
    private TextView mTvCurrentTime;
    private TextView mTvTotalTime;
    private View mMask;
    private CheckBox mCbZoom;

    private TextAnimActivityViewModel mViewModel;
    private TTSViewModel mTTSViewModel;
    private CanvasFragmentViewModel mCanvasFragmentViewModel;//全局共享
    private ProportionFragmentViewModel mProportionFragmentViewModel;//全局共享

    /**
     * Filled by CaptionBroadcastReceiver as each caption reports its measured size, then sorted
     * and turned into keyframes by loadAnim. It is cleared before every re-measure so nodes
     * measured at an earlier aspect ratio are never mixed in.
     */
    private final ArrayList<AnimNode> mAnimNodeList = new ArrayList<>();
    private MusicFragment mMusicLibraryFragment;//选择音频

    /**
     * Cyclic pattern read by getAnim as mAnimList[(index + offset) % 8]. Each value is passed to
     * AnimNode.getNextAnim, and a lookahead value of 2 sets its boolean argument to true.
     */
    private final int[] mAnimList = {1,1,1,2,1,1,1,3};

    private EditExportHandler mExportHandler;

    /**
     * Starts true and is overwritten from the "msg_export" broadcast when the custom export guide
     * is used; onExportVideo passes it to ExportHandler.onExport.
     */
    private boolean mWithWatermark = true;

    /**
     * Cursor into mViewModel.mTextNodes for the one-node-at-a-time measuring chain. firstLoad and
     * afterProportionModeChanged reset it to 0, and measureSize advances it after starting each
     * node.
     */
    private int mAnimNodeIndex = 0;

    private BaseFragment mCurrentFragment;
    private CanvasFragment mCanvasFragment;
    private SubtitleColorFragment mColorFragment;

    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVirtualVideoView;

    /**
     * first stays true until the first onPlayerPrepared runs firstLoad.
     * isAfterProportionModeChanged asks the next prepare to re-measure all captions. bRecordBackup
     * makes backup() run only on the first prepare that is not the first one.
     */
    private boolean first = true;
    private boolean isAfterProportionModeChanged = false;
    private boolean bRecordBackup = false;

    /**
     * Scene built for the preview video by addDataSource. Background changes write into it and
     * push it with updateScene instead of rebuilding. It stays null until the first pooled build
     * has run.
     */
    private Scene mBuildScene;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_text_anim_layout);
        /*
        setContentView需要放到上面，否则控件未初始化
         */
        mTextColorpickerView = $(R.id.text_color_picker);

        // Flags are reset before any observer or player callback can read them.
        bRecordBackup = false;
        first = true;
        isAfterProportionModeChanged = false;

        // ViewModelProvider(this) scopes these view models to this activity, so every fragment
        // hosted here that asks the activity's provider gets the same instances.
        mCanvasFragmentViewModel = new ViewModelProvider(this).get(CanvasFragmentViewModel.class);
        mViewModel = new ViewModelProvider(this).get(TextAnimActivityViewModel.class);
        mTTSViewModel = new ViewModelProvider(this).get(TTSViewModel.class);

        // A passed-in voice anchor wins; without one the TTS view model picks its own anchor.
        ItemVoice anchor = getIntent().getParcelableExtra(PARAM_ANCHOR);
        if (anchor != null) {
            mTTSViewModel.getTTSAuthorLiveData().setValue(anchor);
        } else {
            mTTSViewModel.initAnchor(this);
        }

        mCanvasFragmentViewModel.mVideoPath = getIntent().getStringExtra(PARAM_VIDEO_PATH);
        // Toggling the source video triggers a full preview rebuild that keeps the current
        // playback position, because onRefresh(true) calls loadVideo(false).
        mCanvasFragmentViewModel.getMutableShowSrcVideoLiveData().observe(this, showVideo -> {
            showLoading();
            onRefresh(true);
        });

        //画幅模式
        mProportionFragmentViewModel = new ViewModelProvider(this).get(ProportionFragmentViewModel.class);
        mProportionFragmentViewModel
                .getProportionMode()
                .observe(this, modeStr -> {
                    // Acts only when the aspect really changes. The new canvas keeps the longer
                    // side at maxWH: with maxWH 1280 and asp 1.778 the size is 1280×720, and with
                    // asp 0.5625 it is 720×1280.
                    final float asp = mProportionFragmentViewModel.getPreviewAsp();
                    if (mViewModel.mPreViewAsp != asp) {
                        videoPause();
                        showLoading();
                        int maxWH = mVirtualVideoView.getPreviewMaxWH();
                        final BaseVirtual.Size size;
                        if (asp > 1) {
                            size = new BaseVirtual.Size(maxWH,(int) (maxWH / asp));
                        }else{
                            size = new BaseVirtual.Size((int)(maxWH*asp) ,maxWH);
                        }

                        // Makes the next onPlayerPrepared call afterProportionModeChanged, which
                        // re-measures every caption at the new aspect.
                        isAfterProportionModeChanged = true;

                        mAnimNodeList.clear();
                        mPlayerContainer.setAspectRatio(asp);

                        // The 200 ms delay gives the container time to lay out at its new ratio.
                        // fixAsp converts each word from the old mPreViewAsp to the new one, so
                        // mPreViewAsp may only be overwritten after this loop.
                        mLlContainer.postDelayed(() -> {
                            final ArrayList<WordInfoExt> wordList = mViewModel.mWordList;

                            if(wordList != null && wordList.size() > 0) {
                                for (WordInfoExt item : wordList) {
                                    item.setParentSize(size.width, size.height);
                                    item.setPreviewAsp(asp);
                                    item.fixAsp(mViewModel.mPreViewAsp, asp);
                                }
                            }

                            mViewModel.mPreViewAsp = asp;

                            // Full rebuild at the new aspect, with time and progress restarted at
                            // 0.
                            loadVideo(false);
                            seekTo(0);
                            setPosition(0);

                        },200);
                    }
                });

        this.initView();
        this.initVideo();

        // Defaults to 0 when no duration is passed; onPlayerPrepared replaces it with the player's
        // real duration in seconds.
        mViewModel.mDuration = getIntent().getFloatExtra(PARAM_DURATION, 0);
        mViewModel.mMusicInfo = getIntent().getParcelableExtra(PARAM_MUSIC);
        ArrayList<Music> list = getIntent().getParcelableArrayListExtra(PARAM_TTS_AUDIO_LIST);
        if (list != null) {
            mViewModel.mMusicList.addAll(list);
        }

        // Below M nothing is requested. Before Q only write access is asked for. From Q on, read
        // access is asked for, except when both the device and the app target are at TIRAMISU or
        // above, where the list stays empty. With an empty list, init runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listM = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    listM.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {

            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listM.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!listM.isEmpty()) {
                // When a prompt is shown, init is deferred to onRequestPermissionsResult.
                requestPermissions(listM.toArray(new String[0]), REQUEST_CODE_READ_EXTERNAL_);
            } else {
                init();
            }
        } else {
            init();
        }
        // The export button and onBackPressed both use this handler, so it has to exist before any
        // user input arrives.
        mExportHandler = new EditExportHandler(this, getSupportFragmentManager(), $(R.id.ll_root), false);
    }

    /**
     * Starts the first asynchronous build. The loading dialog is dismissed later by an
     * onPlayerPrepared callback, not here.
     */
    private void init() {
        showLoading();
        loadVideo(false);
    }

    private String getFormatTime(int timeMs) {
        return DateTimeUtils.stringForMillisecondTime(timeMs, true, true);
    }

    /**
     * time is in milliseconds and the player duration in seconds. For example, 5000 ms of a 20 s
     * video gives 5 / 20 × 1000 = 250 on the 1000-step bar.
     */
    private void setPosition(int time) {
        mTvCurrentTime.setText(getFormatTime(time));
        mSbPosition.setProgress((int) (Utils.ms2s(time) / mVirtualVideoView.getDuration() * mSbPosition.getMax()));
    }

    private void videoPlay() {
        mVirtualVideoView.start();
        mIvPlay.setImageResource(R.drawable.btn_edit_pause);
        if(musicFragment!=null)
            musicFragment.onPlayerPauseUI();
    }

    private void videoPause() {
        mVirtualVideoView.pause();
        mIvPlay.setImageResource(R.drawable.btn_edit_play);
        if(musicFragment!=null)
            musicFragment.onPlayerPauseUI();
    }

    private void seekTo(int time) {
        mTvCurrentTime.setText(getFormatTime(time));
        // The guard avoids dividing by a zero duration before the player is prepared. The player's
        // seekTo takes seconds, so the value is converted first.
        if (mVirtualVideoView.getDuration() > 0)
            mSbPosition.setProgress((int) (Utils.ms2s(time) / mVirtualVideoView.getDuration() * mSbPosition.getMax()));
        mVirtualVideoView.seekTo(Utils.ms2s(time));
    }

    public int getCurrentPosition(){
        // The player reports seconds; callers in this class work in whole milliseconds.
        return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
    }

    @Override
    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    @Override
    public void showLoading(String text) {
        // The dialog is created once and reused while it shows, with only its text updated. The
        // mask view is made visible together with it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(text);
        if(mMask!=null)
            mMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // The field is nulled after dismiss, so the next showLoading builds a fresh dialog.
        SysAlertDialog.cancelLoadingDialog();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if(mMask!=null)
            mMask.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPause();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in this order: the colour panel, the music library, the subtitle list,
        // the export handler, and finally a confirmation dialog whose confirm button finishes the
        // activity.
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            $(R.id.ll_fragment).setVisibility(View.GONE);
            return;
        }

        if (mMusicLibraryFragment != null) {
            int back = mMusicLibraryFragment.onBackPressed();
            // A return of 0 means the library did not handle back, and the next handler is tried.
            if (back != 0) {
                // -2: only the library's song list closed; the library stays
                if (back != -2) {
                    mMusicLibraryFragment = null;
                }
                return;
            }
        }

        if (subtitleListFragment != null) {
            int back = subtitleListFragment.onBackPressed();
            // Any non-zero answer drops the list fragment reference, so the next edit click
            // creates a new one.
            if (back != 0) {
                subtitleListFragment = null;
                return;
            }
        }

        if (mExportHandler != null) {
            int back = mExportHandler.onBackPressed();
            if (back != 0) {
                return;
            }
        }


        Dialog dialog = SysAlertDialog.showAlertDialog(this,
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void initView() {
        mRG = $(R.id.rgMenu);
        mPlayerContainer = $(R.id.rlPreview);
        mLlContainer = $(R.id.linearWords);

        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        // With the custom export guide, mReceiver is registered for "msg_export" before control
        // passes to the SDK handler, and the broadcast later starts the export. Otherwise the
        // export starts at once with the handler's config.
        $(R.id.btnExport).setOnClickListener(v -> {
            if(SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
                LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("msg_export"));
                SdkEntryHandler.getInstance().onExportClick(this);
            } else
            exportVideo(mExportHandler.getConfig());
        });

        mMask = $(R.id.mask);
        mCbZoom = $(R.id.zoom);

        mIvPlay = $(R.id.ivPlayer);
        mTvCurrentTime = $(R.id.tvCurTime);
        mTvTotalTime = $(R.id.tvTotalTime);
        mSbPosition = $(R.id.sbProgress);
        // Progress is in thousandths of the duration. setPosition, seekTo and the change listener
        // all scale by getMax.
        mSbPosition.setMax(1000);
        mSbPosition.setHidePrompt();
        mSbPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // A user drag maps progress back to time: 250 of 1000 on a 20 s video is 5 s,
                    // which becomes 5000 ms for seekTo.
                    float seek = ((progress * 1.0f) / seekBar.getMax() * mVirtualVideoView.getDuration());
                    seekTo(Utils.s2ms(seek));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused as the drag starts so position callbacks do not move the bar
                // under the finger.
                videoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mIvPlay.setOnClickListener(v -> {
            if (mVirtualVideoView.isPlaying()) {
                videoPause();
            } else {
                videoPlay();
            }
        });

        $(R.id.btnMusic).setOnClickListener(v -> onClickMusic());
        $(R.id.btnVolume).setOnClickListener(v -> onClickVolume());
        $(R.id.btnEdit).setOnClickListener(v -> onClickEdit());
        $(R.id.btnBackground).setOnClickListener(v -> onClickBackground());
        $(R.id.btnProportion).setOnClickListener(v -> onClickProportion());

        // The music panel is the one shown when the screen opens.
        onClickMusic();
    }

    private void exportVideo(VideoConfig config) {
        videoPause();

        onExportVideo(config);
    }

    private void onClickMusic() {
        // Two MusicFragment classes are used. This bottom panel is kept in musicFragment, while
        // the library picker from com.pelvovik.fragment.edit is kept in mMusicLibraryFragment.
        if (mCurrentFragment == null || !(mCurrentFragment instanceof com.pelvovik.demo.text.fragment.MusicFragment)) {
            musicFragment = com.pelvovik.demo.text.fragment.MusicFragment.newInstance();
            musicFragment.setMusicListener(new com.pelvovik.demo.text.fragment.MusicFragment.OnMusicListener() {
                @Override
                public void onChangeMusic(MusicInfo mMusicInfo) {
                    mViewModel.mMusicInfo = mMusicInfo;

                    // onRefresh(false) only reloads music through loadVideo(true); the scene and
                    // captions are kept.
                    onRefresh(false);
                }

                @Override
                public MusicInfo getInitMusic() {
                    return mViewModel.mMusicInfo;
                }

                @Override
                public boolean isPlayStart() {
                    return mVirtualVideoView.isPlaying();
                }

                @Override
                public void onClickSure() {
                    hideFragment();
                }

                @Override
                public void requestMusic(MusicInfo.MusicType type) {
                    // Network and local types open the library in editFragment, using URLs from
                    // the UI config, with the third argument true only for LOCAL. VIDEO goes
                    // through audio extraction. Any other type does nothing.
                    if (type == MusicInfo.MusicType.NETWORK
                            || type == MusicInfo.MusicType.LOCAL) {

                        UIConfiguration muiConfig = SdkEntry.getSdkService().getUIConfig();
                        String soundTypeUrl = muiConfig.soundTypeUrl;
                        String soundUrl = muiConfig.soundUrl;
                        mMusicLibraryFragment =
                                com.pelvovik.fragment.edit.MusicFragment.newInstance(
                                        soundTypeUrl, soundUrl,
                                        type == MusicInfo.MusicType.LOCAL,
                                        false
                                );

                        mMusicLibraryFragment.setMusicListener(new com.pelvovik.fragment.edit.MusicFragment.OnMusicListener() {
                            @Override
                            public void onAddMusic(SoundInfo mMusicInfo) {
                                // A pick in the library is forwarded into the bottom panel
                                // together with the type that was requested.
                                musicFragment.setSelect(mMusicInfo, type);
                            }

                            @Override
                            public void onCancel() {
                                if (mMusicLibraryFragment != null) {
                                    getSupportFragmentManager().beginTransaction().remove(mMusicLibraryFragment).commitAllowingStateLoss();
                                    mMusicLibraryFragment = null;
                                }
                            }
                        });
                        getSupportFragmentManager().beginTransaction().replace(R.id.editFragment, mMusicLibraryFragment).commitAllowingStateLoss();
                    } else if (type == MusicInfo.MusicType.VIDEO) {
                        SdkEntry.extractMusic(TextAnimActivity.this, EXTRACT_VIDEO);
                    }
                }
            });
            changeFragment(musicFragment);
        }
    }

    private void onClickVolume() {
        // A new volume panel is made only when one is not already current; its callbacks write the
        // volumes into the view model.
        if (mCurrentFragment == null || !(mCurrentFragment instanceof VolumeFragment)) {

            VolumeFragment volumeFragment = VolumeFragment.newInstance();
            volumeFragment.setVolumeListener(new VolumeFragment.OnVolumeListener() {
                @Override
                public void onChangeOriginal(int volume) {
                    mViewModel.updateMusicListVolume(volume);
                }

                @Override
                public void onChangeMusic(int volume) {
                    mViewModel.updateMusicVolume(volume);
                }

                @Override
                public int[] getInitVolume() {
                    return mViewModel.getInitVolume();
                }

                @Override
                public void onClickSure() {
                    hideFragment();
                }
            });

            changeFragment(volumeFragment);
        }
    }

    private SubtitleListFragment subtitleListFragment;

    private void onClickEdit() {
        // The list fragment and its listener are created once per edit session and reused until
        // onClickSure clears the field. Playback is paused only when it is created.
        if (subtitleListFragment == null) {
            subtitleListFragment = SubtitleListFragment.newInstance();
            subtitleListFragment.setListener(new SubtitleListFragment.OnSubtitleListListener() {
                @Override
                public float getCurrentPosition() {
                    return Utils.ms2s(TextAnimActivity.this.getCurrentPosition());
                }

                @Override
                public float getDuration() {
                    return mVirtualVideoView.getDuration();
                }

                @Override
                public float getPreviewAsp() {
                    return mViewModel.mPreViewAsp;
                }

                @Override
                public void onDeleteWord(TextNode node) {
                    // Removes the caption from the preview, then the word and its node, and
                    // redraws without a rebuild.
                    node.getWordExt().getCaption().removeListLiteObject();
                    mViewModel.mWordList.remove(node.getWordExt());
                    mViewModel.mTextNodes.remove(node);
                    mVirtualVideoView.refresh();
                }

                @Override
                public void onClearWord() {
                    // Only the node list is cleared; mWordList keeps its entries until the rebuild
                    // in onClickSure.
                    mViewModel.mTextNodes.clear();
                }

                @Override
                public void restore() {
                    // Reverts to the copies taken in backup(). Copying again keeps the backup
                    // itself unchanged by later edits.
                    mViewModel.mTextNodes.clear();
                    for (TextNode item : mViewModel.mBackupNodes) {
                        mViewModel.mTextNodes.add(item.copy());
                    }
                }

                @Override
                public ArrayList<WordInfoExt> getWordList() {
                    return mViewModel.mWordList;
                }

                @Override
                public TextNode getNewWord(int time) {
                    WordInfoExt info = new WordInfoExt();//初始化
                    info.setVirtualVideo(mVirtualVideo, mVirtualVideoView);
                    info.initDefault(getString(R.string.sub_hint));
                    // New captions last 3 s from the given millisecond time, for example 2000 to
                    // 5000 ms. The TextNode receives the same span in seconds, 2.0 to 5.0.
                    info.setTimeline(time, time + 3 * 1000);
                    mViewModel.mWordList.add(info);

                    TextNode textNode = new TextNode(info.getStart() / 1000f, info.getEnd() / 1000f, info.getText());
                    textNode.setWord(info);
                    mViewModel.mTextNodes.add(textNode);

                    return textNode;
                }

                @Override
                public void onClickSure() {
                    //新增文本后str居中
                    Collections.sort(mViewModel.mTextNodes, (o1, o2) -> o1.getWordExt().getStart() > o2.getWordExt().getStart() ? 1 : -1);
                    // Both lists are sorted by start time because measureSize pairs mTextNodes and
                    // mWordList by index.
                    Collections.sort(mViewModel.mWordList, (o1, o2) -> o1.getStart() > o2.getStart() ? 1 : -1);

                    // Confirming edits follows the same re-measure path as an aspect change: the
                    // flag is set, stale anim nodes are dropped, and the preview is rebuilt from
                    // 0.
                    isAfterProportionModeChanged = true;
                    mAnimNodeList.clear();
                    showLoading();
                    loadVideo(false);
                    seekTo(0);
                    setPosition(0);


                    // Re-checks the menu button that matches the bottom panel still attached,
                    // since the list covered it.
                    if (mCurrentFragment instanceof com.pelvovik.demo.text.fragment.MusicFragment) {
                        mRG.check(R.id.btnMusic);
                    } else if (mCurrentFragment instanceof VolumeFragment) {
                        mRG.check(R.id.btnVolume);
                    } else if (mCurrentFragment instanceof CanvasFragment) {
                        mRG.check(R.id.btnBackground);
                    }else if (mCurrentFragment instanceof ProportionFragment) {
                        mRG.check(R.id.btnProportion);
                    }


                    if (subtitleListFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(subtitleListFragment).commitAllowingStateLoss();
                        subtitleListFragment = null;
                    }
                }
            });

            videoPause();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.editFragment, subtitleListFragment).commitAllowingStateLoss();
    }

    private void onClickBackground() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof CanvasFragment)) {

            // The canvas fragment is reused, but its listener is replaced on every open.
            if (mCanvasFragment == null)
                mCanvasFragment = CanvasFragment.newInstance();


            mCanvasFragment.setListener(new CanvasFragment.OnCanvasListener() {
                @Override
                public CanvasInfo getInit() {
                    return mViewModel.mCanvasInfo;
                }

                @Override
                public void onChange(String bg, int color) {
                    // Background edits update the view model, copy into mBuildScene and push that
                    // scene to the player without a full rebuild.
                    changeBG(color, bg);
                    updateBG(mBuildScene);
                    mVirtualVideo.updateScene(mBuildScene);
                    mVirtualVideoView.refresh();
                }

                @Override
                public void onClickSure() {
                    hideFragment();
                }

                @Override
                public void onStrawColor() {
                    onStraw();
                }

                @Override
                public void onSwatchesColor(int color) {
                    onSwatches(color);
                }

                @Override
                public void reload() {
                    // A full rebuild that keeps the current position.
                    onRefresh(true);
                }
            });

            changeFragment(mCanvasFragment);
        }
    }

    private void onStraw() {
        // The eyedropper renders a frame on a separate VirtualVideo built from the same data
        // source and aspect, so the preview player is untouched. The bitmap matches the caption
        // container's size, and the frame is taken at the current time in seconds, never below 0.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap bmp;

            @Override
            public void onBackground() {
                VirtualVideo snapshotVideo = new VirtualVideo();
                addDataSource(snapshotVideo);
                snapshotVideo.setPreviewAspectRatio(mViewModel.mPreViewAsp);

                bmp = Bitmap.createBitmap(mLlContainer.getWidth(), mLlContainer.getHeight(), Bitmap.Config.ARGB_8888);
                float time = Math.max(0, Utils.ms2s(getCurrentPosition()));
                //取帧，按照ratio取帧,
                snapshotVideo.getSnapshot(TextAnimActivity.this, time, bmp, true);

                // The snapshot video is only needed for this frame and is released at once.
                snapshotVideo.release();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mTextColorpickerView.setVisibility(View.VISIBLE);
                // The picker shows the whole frame, using the unit rect 0,0 to 1,1, and its
                // starting colour is sent to the canvas panel.
                mTextColorpickerView.setOriginalDrawable(bmp, 0, new RectF(0, 0, 1, 1)
                        , mLlContainer.getWidth(), mLlContainer.getHeight());

                mCanvasFragment.setStarawColor(true, mTextColorpickerView.getColor());
            }
        });

        mTextColorpickerView.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onUp() {
                mTextColorpickerView.setVisibility(View.GONE);
                int color = mTextColorpickerView.getColor();
                mCanvasFragment.setStarawColor(true, color);
            }

            @Override
            public void onColorSelected(int color) {
                // While the picker is dragged the background follows the colour live; onUp hides
                // the picker and reports the final colour.
                changeBG(color, null);
                updateBG(mBuildScene);
                mVirtualVideo.updateScene(mBuildScene);
                mCanvasFragment.setStarawColor(true, color);
            }
        });
    }

    private void changeBG(int color, String bg) {
        mViewModel.changeBG(color, bg);
    }

    private void onSwatches(int color) {
        // ll_fragment's visibility is what onBackPressed checks first, so calling onBackPressed
        // from onSure hides this panel.
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
        // The colour fragment is added once. Later calls only update its colour and replace its
        // listener.
        if (mColorFragment == null) {
            mColorFragment = SubtitleColorFragment.newInstance(color);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment, mColorFragment).show(mColorFragment).commitAllowingStateLoss();
        }
        mColorFragment.setExtractColorViewColor(color);
        mColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
            @Override
            public void onSure(boolean value, int color) {
                mCanvasFragment.setStarawColor(value, color);
                onBackPressed();
            }

            @Override
            public void onSubtitleColor(int color) {
                changeBG(color, null);
                updateBG(mBuildScene);
                mVirtualVideo.updateScene(mBuildScene);
                mVirtualVideoView.refresh();
            }
        });
    }

    private void onClickProportion() {
        if (mCurrentFragment == null || !(mCurrentFragment instanceof ProportionFragment)) {
            // Changing the mode in this panel updates ProportionFragmentViewModel, whose observer
            // in onCreate rebuilds the preview.
            ProportionFragment proportionFragment = ProportionFragment.newInstance();
            changeFragment(proportionFragment);
        }
    }

    private void initVideo() {
        mVirtualVideoView = $(R.id.epvPreview);
        mVirtualVideo = new VirtualVideo();

        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                //得到界面的时候，回调
                mViewModel.mDuration = mVirtualVideoView.getDuration();

                Log.e(TAG, "onPlayerPrepared: " + first + " " + bRecordBackup + " " + this + " " + mViewModel.mDuration);
                if (!first && !isAfterProportionModeChanged) {
                    hideLoading();
                    mMask.setVisibility(View.GONE);
                }

                // Posted so the caption container has its laid-out size before CommonStyleUtils
                // and the measuring chain use it.
                mPlayerContainer.post(() -> {
                    CommonStyleUtils.init(mLlContainer.getWidth(), mLlContainer.getHeight());

                    // The first prepare loads the intent's text list and starts measuring. The
                    // next prepare, after loadAnim's rebuild, records the backup once.
                    if (first) {
                        first = false;
                        firstLoad();
                    } else {
                        if (!bRecordBackup) {
                            bRecordBackup = true;
                            backup();
                        }
                    }

                    if(isAfterProportionModeChanged) {
                        isAfterProportionModeChanged = false;
                        afterProportionModeChanged();
                    }
                });

                // The total time label shows the duration converted from seconds to milliseconds.
                mTvTotalTime.setText(getFormatTime(Utils.s2ms(mViewModel.mDuration)));
            }

            @Override
            public void onPlayerCompletion() {
                videoPause();
            }

            @Override
            public void onGetCurrentPosition(float v) {
                // The player reports position in seconds, converted here for the label and the
                // bar.
                setPosition(Utils.s2ms(v));
            }
        });
    }

    private void firstLoad() {
        ArrayList<TextNode> list = getIntent().getParcelableArrayListExtra(PARAM_TEXT_LIST);
        // Intent nodes replace the view model list and the chain starts at index 0. Without a list
        // the chain does not start.
        if (list != null) {
            mAnimNodeIndex = 0;
            mViewModel.mTextNodes.clear();
            mViewModel.mTextNodes.addAll(list);
            measureSize();
        }
    }

    private void backup() {
        // Deep copies let SubtitleListFragment.restore revert edits without touching the live
        // nodes; the duration is stored alongside them.
        ArrayList<TextNode> mBackupTextNodes = new ArrayList<>();
        if (mViewModel.mTextNodes.size() > 0) {
            for (TextNode item : mViewModel.mTextNodes) {
                mBackupTextNodes.add(item.copy());
            }
        }
        mViewModel.mBackupNodes.clear();
        mViewModel.mBackupNodes.addAll(mBackupTextNodes);
        mViewModel.mBackupDuration = mVirtualVideoView.getDuration();
    }

    private void afterProportionModeChanged() {
        // Restarts measuring from the first node at time 0, with no leftover anim nodes.
        mAnimNodeList.clear();
        mAnimNodeIndex = 0;
        seekTo(0);
        measureSize();
    }

    private void measureSize() {
        // Each call measures a single node, and the node's receiver calls back here once its
        // caption reports its size. When the index reaches the end, including an empty list,
        // keyframes are built.
        if (mAnimNodeIndex >= mViewModel.mTextNodes.size()) {
            loadAnim();
        } else {
            TextNode node = mViewModel.mTextNodes.get(mAnimNodeIndex);
            WordInfoExt info = measureSizeItem(node);
            // A word from the earlier build at the same index is copied onto the new measuring
            // caption, which only holds when both lists are in the same order.
            if(mViewModel.mWordList!=null && mAnimNodeIndex< mViewModel.mWordList.size()) {
                WordInfoExt wordInfoExt = mViewModel.mWordList.get(mAnimNodeIndex);
                info.setWordInfoExt(wordInfoExt);
            }

            info.refreshMeasuring();

            mAnimNodeIndex++;
        }
    }

    private WordInfoExt measureSizeItem(TextNode node) {
        WordInfoExt info = new WordInfoExt();
        info.setVirtualVideo(mVirtualVideo, mVirtualVideoView);
        info.initDefault(node.getText());
        info.setText(node.getText());
        // The caption starts in a normalised box from 0.1 to 0.6 across and 0.45 to 0.55 down
        // before its size is measured.
        info.refreshShow(new RectF(0.1f, 0.45f, .6f, 0.55f));
        info.setTimeline(0, 1000);//辅助设置，然后删除



        // Each caption gets its own receiver, which is bound to this node so the measured result
        // finds its way back.
        CaptionBroadcastReceiver captionBroadcastReceiver = new CaptionBroadcastReceiver();
        info.getCaption().registered(captionBroadcastReceiver);
        captionBroadcastReceiver.setAction(info, node);

        node.setWord(info);
        return info;
    }

    class CaptionBroadcastReceiver extends BroadcastReceiver {
        WordInfoExt info; TextNode textNode;

        public void setAction(WordInfoExt info, TextNode node) {
            this.info = info;
            this.textNode = node;
        }

        /**
         * Scales the rect evenly about its centre until its width is 0.8, then shifts it so the
         * left edge stays put. For example, 0.1 to 0.5 across and 0.45 to 0.55 down scales by 2 to
         * -0.1 to 0.7 and 0.4 to 0.6, then moves 0.2 right to 0.1 to 0.9.
         */
        private RectF getCorrectionRectF(RectF rectF){
            final float maxW = 0.8f;
            float scale = maxW/rectF.width();
            Matrix mMatrix = new Matrix();
            RectF dstRect = new RectF();
            mMatrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());
            mMatrix.mapRect(dstRect, rectF);
            dstRect.offset(rectF.left - dstRect.left,0);

            return dstRect;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent instanceof LabelStatusUpdatedIntent && this.info != null) {
                CaptionExtObject caption = info.getCaption();
                // The receiver unregisters on its first status update, so each node moves the
                // chain on a single time.
                caption.unRegistered(this);
                // The size is refreshed before reading the show rect, which is then enlarged only
                // when the zoom box is checked.
                caption.refreshSize(false);

                RectF rectF = info.getShowRectF();

                if(mCbZoom.isChecked()){
                    RectF newRectF = getCorrectionRectF(rectF);
                    info.refreshShow(newRectF);
                }

                // The measured node, its info and the show rect go into the list that loadAnim
                // sorts.
                mAnimNodeList.add(new AnimNode(textNode, info, rectF));

                info.getCaption().removeListLiteObject();//清理实例
                // Continues the chain with the next node.
                TextAnimActivity.this.measureSize();
            }
        }
    }

    private void loadAnim() {
        // Uses AnimNode's own ordering, and every later index step follows that order.
        Collections.sort(mAnimNodeList);

        //端面位置的同时矫正，文字表达方位
        mViewModel.mWordList.clear();
        // Takes the lowest caption bottom, at least 0.5 and capped at 0.85, and moves all nodes to
        // it. Bottoms of 0.55 and 0.7 give 0.7, a bottom of 0.95 gives 0.85, and bottoms all below
        // 0.5 give 0.5.
        float yMax = 0.5f;
        for (AnimNode node : mAnimNodeList)
            yMax = Math.max(node.getShowRectF().bottom, yMax);
        yMax = Math.min(0.85f, yMax);//最低点最多占总图像的85%
        for (AnimNode node : mAnimNodeList) {
            node.offsetTo(yMax);
        }


        for (int i = 0; i < mAnimNodeList.size(); i++) {
            List<AnimationObject> list = new ArrayList<>();
            AnimNode item = mAnimNodeList.get(i);
            float currentEnd = item.getEndTime();
            // An empty node gets an empty keyframe list and keeps its own end time.
            if (item.isEmpty()) {//当前为空值不添加
            } else {
                AnimationObject frame = item.getCurrentAnim();

                list.add(frame);

                //最多5个字进行动画
                int offset = -1;
                int lastAnim = -1;
                // Each node also animates up to four following nodes, five including itself. next
                // runs from i+1 while next < i+5. offset counts every following slot, empty ones too, so
                // the pattern index keeps moving past empty nodes.
                for (int next = i + 1; next < mAnimNodeList.size() && i + 5 > next; next++) {
                    AnimNode nextNode = mAnimNodeList.get(next);
                    offset++;
                    if (nextNode.isEmpty()) {
                        continue;
                    }
                    // Each following node adds two frames: a copy of the previous frame marking
                    // when it starts to leave, and the frame where the new node arrives.
                    AnimationObject leaveFrame = frame.copy();

                    int cAnim = getAnim(i, offset);
                    // lastAnim is looked ahead from index (i+offset+1) % len to the end of mAnimList,
                    // without wrapping, for the next value other than 1. With {1,1,1,2,1,1,1,3},
                    // i=0 and offset=0 start at index 1 and stop at index 3, giving 2. If nothing but 1
                    // remains, lastAnim keeps its old value.
                    if (lastAnim == cAnim || lastAnim == -1) {
                        int len = mAnimList.length;
                        for (int index = (i + offset + 1) % len; index < len; index++) {
                            int anim = mAnimList[index];
                            if (anim != 1) {
                                lastAnim = anim;
                                break;
                            }
                        }
                    }
                    // The lookahead result only matters as a boolean, true when lastAnim is 2.
                    frame = nextNode.getNextAnim(leaveFrame, cAnim, lastAnim == 2 ? true : false, item.getStartTime(), mViewModel.mPreViewAsp);

                    float time;
                    // The leave frame starts 0.2 s before the arrival, but never before the
                    // previous frame. The arrival is then pushed later by the smaller of 0.9 × the
                    // node's duration and 0.4 s. Previous 1.0, arrival 3.0 and duration 2 s give a
                    // leave at 2.8 and an arrival at 3.4. An arrival at 1.1 with duration 0.3
                    // gives a leave at 1.1 and an arrival at 1.37.
                    time = frame.getAtTime() - 0.2f;
                    if (time < leaveFrame.getAtTime())
                        time = frame.getAtTime();

                    leaveFrame.setAtTime(time);
                    frame.setAtTime(frame.getAtTime() + Math.min(nextNode.getDuration() * 0.9f, 0.4f));

                    list.add(leaveFrame);
                    list.add(frame);

                    // A node stays shown at least until the start of the last following node it
                    // animates toward.
                    currentEnd = Math.max(currentEnd, nextNode.getStartTime());
                }

                // Nodes whose window reaches the end of the list stay until the last node ends.
                // With 6 nodes this holds for indexes 1 to 5.
                if (i + 5 >= mAnimNodeList.size()) {
                    currentEnd = Math.max(currentEnd, mAnimNodeList.get(mAnimNodeList.size() - 1).getEndTime());
                }
            }
            // Words are added in sorted node order, including empty ones, so mWordList indexes
            // match mAnimNodeList. The full rebuild that follows fires another prepare.
            mViewModel.mWordList.add(item.keyframes(currentEnd, list));
        }

        onRefresh(true);
    }

    /**
     * keep=true rebuilds the whole video, and keep=false reloads only music. Either way the
     * current position in milliseconds, at least 0, is restored.
     */
    private void onRefresh(boolean keep) {
        videoPause();
        int time = Math.max(0, Utils.s2ms(mVirtualVideoView.getCurrentPosition()));
        loadVideo(!keep);
        seekTo(time);
        setPosition(time);
    }

    private void changeFragment(BaseFragment fragment) {
        // The onClick handlers compare against the recorded fragment so an already open panel is
        // not recreated.
        mCurrentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, mCurrentFragment).commitAllowingStateLoss();
    }

    private void hideFragment() {
        if (mCurrentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mCurrentFragment).commitAllowingStateLoss();
        }
        mCurrentFragment = null;
    }

    private int getAnim(int index, int c) {
        // Pattern index wraps around: index 2 with offset 1 reads mAnimList[3], which is 2; index
        // 6 with offset 3 reads mAnimList[1].
        return mAnimList[(index + c) % mAnimList.length];
    }

    private void loadVideo(boolean isBg) {
        // The music-only path clears the tracks, reloads them from the view model and pushes them
        // to the view, leaving the scene alone.
        if (isBg) {
            mVirtualVideo.clearMusic();
            mViewModel.loadMusic(mVirtualVideo);
            mVirtualVideo.updateMusic(mVirtualVideoView);
        } else {
            // A full rebuild resets the player and container to the current aspect, then fills and
            // builds the video on a pool thread. Completion shows up through onPlayerPrepared; a
            // build failure shows up as a toast.
            mVirtualVideo.reset();
            mVirtualVideoView.reset();
            mVirtualVideoView.setViewBackgroundColor(ContextCompat.getColor(this, R.color.vemultitrack_main_bg_color));
            mVirtualVideoView.setPreviewAspectRatio(mViewModel.mPreViewAsp);
            mPlayerContainer.setAspectRatio(mViewModel.mPreViewAsp);
            ThreadPoolUtils.executeEx(() -> {
                addDataSource(mVirtualVideo);
                try {
                    mVirtualVideo.build(mVirtualVideoView);
                } catch (InvalidStateException e) {
                    onToast(e.toString());
                }
            });
        }
    }

    private void updateBG(Scene scene) {
        mViewModel.updateBG(scene);
    }


    private void addDataSource(VirtualVideo video) {
        Scene scene = mViewModel.addDataSource(video, mCanvasFragmentViewModel, true);

        // The snapshot, cover and export videos are filled through here as well; only the
        // preview's scene is kept for background updates.
        if (video == mVirtualVideo)
            mBuildScene = scene;

    }

    private void onExportVideo(VideoConfig config) {
        videoPause();

        // The export handler fills its own VirtualVideo through addData. Cancelling shows a toast
        // and rebuilds the preview at the current position.
        ExportHandler exportHandler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            float coverDuration = 0;

            @Override
            public void onSuccess(String path) {
                ExportHandler.gotoNext(TextAnimActivity.this, path);
            }

            @Override
            public void onCancel() {
                onToast(getString(R.string.export_canceled));
                if (coverDuration > 0) {
                    coverDuration = 0;
                }
                onRefresh(true);
            }

            @Override
            public void addData(VirtualVideo virtualVideo) {
                TextAnimActivity.this.addDataSource(virtualVideo);
            }
        });

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap cover = null;

            @Override
            public void onBackground() {
                // The cover bitmap is built off the main thread at the preview's video size, from
                // a video filled by the same addDataSource. onEnd then hands it over and starts
                // the export with the watermark flag and the given config.
                cover = CoverUtils.getBitmap(TextAnimActivity.this, mVirtualVideoView.getVideoWidth(), mVirtualVideoView.getVideoHeight(), new CoverCallback() {
                    @Override
                    public void load(VirtualVideo virtualVideo) {
                        TextAnimActivity.this.addDataSource(virtualVideo);
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHandler.setBitmap(cover);
                exportHandler.onExport(mWithWatermark, config, false, 0);
            }
        });
    }

    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_READ_EXTERNAL_) {
            // At most one permission is ever requested, so init runs at most once here. A denial
            // shows a notice and finishes the activity.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    SysAlertDialog.showAutoHideDialog(TextAnimActivity.this
                            , null, this.getString(R.string.un_allow_video_photo), 0);
                    finish();
                }
            }
        }
    }

    @Override
    public void onVideoPause() {
        videoPause();
    }

    @Override
    public int getDuration() {
        // Reported in milliseconds, converted from the player's seconds.
        return Utils.s2ms(mVirtualVideoView.getDuration());
    }

    @Override
    public float getPreviewAsp() {
        return mViewModel.mPreViewAsp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with codes 100 and 101 belong to the music library fragment and are passed on
        // only while it is open.
        if (requestCode == 100 || requestCode == 101) {
            if (mMusicLibraryFragment != null) {
                mMusicLibraryFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (requestCode == EXTRACT_VIDEO) {
            if (resultCode == RESULT_OK) {
                // The first album path goes to ExtractAudioActivity. The audio path it returns
                // becomes a SoundInfo selected in the music panel as VIDEO music.
                ArrayList<String> mImages = data.getStringArrayListExtra("album_result");
                if (mImages.size() > 0) {
                    String path = mImages.get(0);
                    Intent mIntent = new Intent(TextAnimActivity.this, ExtractAudioActivity.class);
                    mIntent.putExtra("album_result", path);
                    startActivityForResult(mIntent, EXTRACT_VIDEO_NEW);
                }
            }
        } else if (requestCode == EXTRACT_VIDEO_NEW) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("album_result");
                SoundInfo info = new SoundInfo();
                info.setPath(path);
                musicFragment.setSelect(info, MusicInfo.MusicType.VIDEO);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The export receiver is unregistered here as well, covering the case where no
        // "msg_export" ever arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if(mViewModel!=null) {
            // Temporary data is cleared first, then the player view is cleaned up, then the video
            // is released.
            mViewModel.clearTemp();
        }
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
        }
    }

    /**
     * The bottom music panel; videoPlay, videoPause and onActivityResult reach it through this
     * field, and it is recreated each time the music panel opens.
     */
    private com.pelvovik.demo.text.fragment.MusicFragment musicFragment;

    @Override
    public List<Scene> getSceneList() {
        return null;
    }

    //广播，消息接收
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the watermark flag and whether to use the handler's config, then unregisters,
            // so each export click handles a single message.
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                mWithWatermark = intent.getBooleanExtra("msg_export_watermark", true);
                boolean isCustomConfig = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(TextAnimActivity.this).unregisterReceiver(mReceiver);

                VideoConfig mConfig;
                if (isCustomConfig) {
                    mConfig = mExportHandler.getConfig();
                } else {
                    // The default config takes the minimum side, bitrate and frame rate from the
                    // export settings, keeps the preview aspect and uses a black background.
                    mConfig = new VideoConfig();
                    ExportConfiguration mExportConfig = SdkEntry.getSdkService().getExportConfig();
                    mConfig.setAspectRatio(mExportConfig.getVideoMinSide(), mViewModel.mPreViewAsp);
                    mConfig.setVideoEncodingBitRate(mExportConfig.getVideoBitRateBps());
                    mConfig.setVideoFrameRate(mExportConfig.getVideoFrameRate());
                    mConfig.setBackgroundColor(Color.BLACK);
                }
                exportVideo(mConfig);
            }
        }
    };
}
