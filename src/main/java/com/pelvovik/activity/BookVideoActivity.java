/*
 * Runs a picture-book video editor in which each page is one Scene restored from the current
 * template, previewed through a VirtualVideo built into a VirtualVideoView. init loads pages and
 * music on a background thread, and loadVideo then builds the player; the first onPlayerPrepared
 * runs resetTemplate, and later prepares apply pending page-turn previews. Page, word, sticker,
 * music and dubbing edits change mSceneList, mDataHandler or mBookViewModel, then usually call
 * onRefresh, which rebuilds the player and seeks back to the same position. Page start and end
 * times are never stored; they are recomputed by summing scene durations, so every edit that
 * changes a page length shifts all later pages.
 */
package com.pelvovik.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.PageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.fragment.book.DurationFragment;
import com.pelvovik.fragment.book.ModifySceneFragment;
import com.pelvovik.fragment.book.MusicBackgroundFragment;
import com.pelvovik.fragment.book.TTSFragment;
import com.pelvovik.fragment.book.bean.Song;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.handler.BookDragHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.camera.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.PageInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.ui.CropMusicView;
import com.pelvovik.ui.dialog.AudioToastDiaog;
import com.pelvovik.ui.dialog.ClipMusicDialog;
import com.pelvovik.ui.dialog.LoadingDialog;
import com.pelvovik.ui.dialog.PermissionDialog;
import com.pelvovik.ui.edit.EditAllDragView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.pelvovik.viewmodel.BookViewModel;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import com.dalrivio.camera.base.ActionConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookVideoActivity extends BaseActivity implements VideoHandlerListener, ILoading {

    /**
     * Ordered pages of the book, one Scene per page. The same list object is handed to the view
     * model, the data handler listener and export, so inserting or removing here changes what they
     * all see. Page times come from summing earlier entries in getIndexTime.
     */
    private final ArrayList<Scene> mSceneList = new ArrayList<>();
    /**
     * Position listeners keyed by their hashCode. SparseArray.append falls back to put when the
     * key already exists, so a second listener with the same hash replaces the first.
     */
    private final SparseArray<PreviewPositionListener> mPositionListenerList = new SparseArray<>();
    private SeekBar mSeekBar;
    private VirtualVideoView mVirtualVideoView;
    private PreviewFrameLayout mPreview;
    /**
     * One VirtualVideo reused across rebuilds; loadVideo resets it and adds every scene and sound
     * again before each build.
     */
    private VirtualVideo mVirtualVideo = new VirtualVideo();
    private ImageView mBtnStart;
    private EditAllDragView mDragAllView;
    private EditDragView mDragView;
    private TextView mBtnPreviousPage;
    private TextView mBtnNextPage;
    private PageAdapter mPageAdapter;
    private ViewGroup mFragmentParent;
    private BaseFragment mCurrentFragment;
    private BookDragHandler mBookDragHandler;
    private EditDragHandler mDragHandler;
    private EditDataHandler mDataHandler;
    private MusicFragment mMusicFragment;
    private StickerFragment mStickerFragment;
    private UIConfiguration mUIConfig;
    private FrameLayout mLlContainer;
    private SubtitleNewFragment mSubtitleNewFragment;
    private TTSFragment mTTSFragment;
    private AnimPaintFragment mAnimPaintFragment;
    private ModifySceneFragment mModifySceneFragment;
    private ActivityResultLauncher<String> mImageClipLauncher;
    /**
     * Set after the background template load finishes. The next onPlayerPrepared consumes it to
     * hide the loading dialog, start resetTemplate and report progress 0, then clears it so later
     * rebuilds skip that work.
     */
    private boolean mIsFirstBuild = false;
    /**
     * 默认表示没有操作
     * 1 添加标记
     * 2 删除标记
     */
    private int mModifyModel = 0;
    /**
     * Page index handed to turnPage once the rebuild after adding or deleting a page is prepared;
     * read together with mModifyModel.
     */
    private int mModifyIndex = 0;
    /**
     * Pending preview for a backward page turn: target, start and end in milliseconds, applied by
     * onPlayerPrepared after the rebuild. It starts at 0 and is set to -1 after use; only values
     * above 0 trigger the preview.
     */
    private int mSeekTime;
    private int mBegin;
    private int mEnd;
    private WordInfoExt mEditWordInfoExt;
    /**
     * Path of the first music entry as loaded from the template; onComplete restores it when the
     * user leaves the music panel without a replacement.
     */
    private String bgOriginalMusicPath = "";
    /**
     * Mix factor of the first music entry, default 100, reapplied onto the Music object before
     * playback starts and before export.
     */
    private int mMixFactor = 100;
    /**
     * Replacement music chosen in the picker or from the file result; an empty string means none
     * is pending.
     */
    private String bgMusicPath = "";
    /**
     * Mix factor for the second (replacement) music entry; reset to 100 when that entry is
     * removed.
     */
    private int replaceProgress = 100;
    /**
     * Player for listening to a cropped dubbing clip; releaseVoicePlayer stops and nulls it, and a
     * new crop creates a new one.
     */
    private MediaPlayer peopleVoicePlayer;
    /**
     * Audio the crop dialog's confirm button adds. It starts as the uncropped TTS path, becomes a
     * temp file after a successful crop and becomes null after a failed one, so confirm then adds
     * nothing.
     */
    private String clipMusicPath;
    private Song TTSAudio;
    private float mAspectRatio;
    private ClipMusicDialog clipMusicDialog;
    /**
     * Starts this screen for a result and replaces the default transition with fade animations.
     */
    public static void newInstance(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BookVideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The seek bar is wired before init, and the ViewModel is created before init runs,
        // because init and its background work call mBookViewModel.
        super.onCreate(bundle);
        mUIConfig = SdkEntry.getSdkService().getUIConfig();
        setContentView(R.layout.vemultitrack_book_video_layout);
        mSeekBar = findViewById(R.id.sbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The progress fraction times the total length. Only user drags (fromUser true) seek,
                    // so the setProgress calls made during playback never seek again.
                    float fraction = progress * 1.0f / seekBar.getMax();
                    // Worked example: progress 500 of max 1000 on a 12 s video gives fraction 0.5
                    // and a seek to 6000 ms.
                    onSeekTo((int) (Utils.s2ms(mVirtualVideoView.getDuration()) * fraction), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses when a drag starts so playback updates do not move the thumb while the
                // user drags; nothing resumes playback when the drag ends.
                mVirtualVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBookViewModel = new ViewModelProvider(this).get(BookViewModel.class);
        // Registered in onCreate, before the activity is started, as the result API requires. The
        // cropped image goes to the sticker fragment; if that fragment was never created the
        // result is dropped.
        mImageClipLauncher=registerForActivityResult(new ClipImageContract(), result -> {
            if (mStickerFragment!=null){
                mStickerFragment.albumSticker(result);
            }
        });
        mFragmentParent = findViewById(R.id.ll_menu_fragment);
        init();
    }

    /**
     * Order matters: views, handlers and the player must exist before the background task, which
     * writes into mDataHandler and mSceneList. The loading dialog stays up until the first prepare
     * and resetTemplate finish.
     */
    private void init() {
        TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
        if (templateInfo == null) {
            // With no template there is nothing to edit, so the screen leaves through the normal
            // back path before any setup happens.
            onBackPressed();
            return;
        }

        showLoading(getString(R.string.recovery_template));
        AnalyzerManager.getInstance().init(this);
        initView();
        initHandler();
        initVideo();
        initViewModel();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                ShortVideoInfoImp info = templateInfo.getShortInfoImp();
                mBookViewModel.fixPipDuration(info.getSceneList(), info.getPipList());
                // The first music entry supplies the starting mix factor and the original path
                // used to restore it later; a draft's second (replacement) music its own factor.
                if (info.getMusicInfos().size() > 0) {
                    SoundInfo soundInfo = info.getMusicInfos().get(0);
                    mMixFactor = soundInfo.getMixFactor();
                    bgOriginalMusicPath = soundInfo.getPath();
                }
                if (info.getMusicInfos().size() > 1) {
                    replaceProgress = info.getMusicInfos().get(1).getMixFactor();
                }
                mSceneList.addAll(info.getSceneList());
                // A template flagged with an ending gets one extra page appended after its own
                // pages, and the data handler is told about that media.
                if (info.isEnding()) {
                    MediaObject mediaObject = mBookViewModel.initEnding(BookVideoActivity.this);
                    if (mediaObject != null) {
                        mDataHandler.initEnding(mediaObject);
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(mediaObject);
                        mSceneList.add(scene);
                    }
                }
                mBookViewModel.setSceneList(mSceneList);
                mAspectRatio = info.getProportionAsp();
                mDataHandler.setShortVideoInfo(info);
                mBookViewModel.initTransition(BookVideoActivity.this);
                DraftManager.getInstance().setShortInfo(info);
                // Stores the restored short-video info with the draft manager and saves a first
                // draft before any edit.
                DraftManager.getInstance().onSaveDraft(0);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // After the background work the preview frame takes the template's aspect ratio,
                // and the first build is marked so onPlayerPrepared runs the one-time restore.
                mPreview.setAspectRatio(mAspectRatio);
                mIsFirstBuild = true;
                loadVideo();
            }
        });
    }

    private void initViewModel() {
        // The play button icon follows the view model's play state, except during a page-turn
        // preview, when the icon is left unchanged.
        mBookViewModel.getPlayLiveData().observe(this, aBoolean -> {
            if (mIsPreview) {
                return;
            }
            if (aBoolean) {
                mBtnStart.setImageResource(R.drawable.btn_edit_pause);
            } else {
                mBtnStart.setImageResource(R.drawable.btn_edit_play);
            }
        });
    }

    private void initView() {
        findViewById(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        // Export goes through ActionConfig's callback. isExport tells checkPermission and the
        // permission result to continue with export instead of opening the music picker.
        findViewById(R.id.btnExport).setOnClickListener(v -> ActionConfig.get().onVideoExport(new Runnable() {
            @Override
            public void run() {
                onVideoStop();
                ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
                // Exports at once unless the device is below Android 10 and the config saves to
                // the album. Example: API 28 with saveToAlbum asks for storage write permission
                // first; API 30 exports directly.
                if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && exportConfiguration.saveToAlbum)) {
                    onClickExportVideo();
                } else {
                    isExport = true;
                    ArrayList<PermissionInfo> permissionList = new ArrayList<>();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        permissionList.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.vemultitrack_permission_storage_write), getString(R.string.vemultitrack_permission_storage_write_memo)));
                    }
                    checkPermission(permissionList, true);
                }
            }
        }));
        findViewById(R.id.rl_music_bg).setOnClickListener(v -> {
            onMusicBg();
        });
        findViewById(R.id.rl_text_edit).setOnClickListener(v -> {
            onTextEdit();
        });

        mDragView = findViewById(R.id.dragView);
        mDragAllView = findViewById(R.id.dragAllView);
        mBtnStart = findViewById(R.id.btn_play);
        // Ignored during a preview. While playing, it pauses and rebuilds through onRefresh;
        // otherwise it copies mMixFactor onto the first music and replaceProgress onto the second,
        // if present, then starts playback.
        mBtnStart.setOnClickListener(v -> {
            if (mIsPreview) {
                return;
            }
            // Clears the edited sticker index and closes sticker editing, so a later tap on the
            // same sticker opens it again.
            editStickersPosition = -1;
            cancelEditStickers();
            if (mVirtualVideoView.isPlaying()) {
                onVideoPause();
                onRefresh();
            } else {
                if (mDataHandler.getMusicInfoList().size() > 1) {
                    mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
                    mDataHandler.getMusicInfoList().get(1).getMusic().setMixFactor(replaceProgress);
                } else {
                    if (mDataHandler.getMusicInfoList().size() > 0) {
                        mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
                    }
                }
                onVideoStart();
            }
        });
        // The previous and next buttons turn from the page under the playhead; their visibility is
        // set in showTurnPage.
        mBtnPreviousPage = findViewById(R.id.btnPreviousPage);
        mBtnNextPage = findViewById(R.id.btnNextPage);
        mBtnPreviousPage.setOnClickListener(v -> {
            onClickTurnPage(false);
            mDragAllView.setCheckedPosition();
        });
        mBtnNextPage.setOnClickListener(v -> {
            onClickTurnPage(true);
            mDragAllView.setCheckedPosition();
        });
        // Add and delete both act on the page under the playhead; after each, the page overlay
        // resets its checked item.
        findViewById(R.id.ll_delete_page).setOnClickListener(v -> {
            onClickModifyPage(false);
            mDragAllView.setCheckedPosition();
        });
        findViewById(R.id.ll_add_page).setOnClickListener(v -> {
            onClickModifyPage(true);
            mDragAllView.setCheckedPosition();
        });
        mLlContainer = findViewById(R.id.linear_container);

        RecyclerView rvScene = findViewById(R.id.rvScene);
        mPageAdapter = new PageAdapter(this, Glide.with(this));
        rvScene.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvScene.setAdapter(mPageAdapter);
        // Tapping a thumbnail selects that page and seeks 500 ms before its end. Example: a page
        // spanning 3000–7000 ms seeks to 6500. It is ignored during a preview.
        mPageAdapter.setOnItemClickListener((position, item) -> {
            Log.e(TAG, "initView: " + mIsPreview + " " + position + " " + item);
            if (mIsPreview) {
                return;
            }
            cancelEditStickers();
            editStickersPosition = -1;
            onVideoPause();
            mBookViewModel.setBookPosition(position);
            showTurnPage(position,false);
            onSeekTo(getIndexTime(position)[1] - 500,false);
        });
        findViewById(R.id.ll_add_text).setOnClickListener(v -> {
            onVideoPause();
            if (isNoPreview()) {
                addWord();
            }
        });
        // Needs a selected page inside the list; -1 or a stale index after pages were removed
        // shows a prompt instead of opening the duration panel.
        findViewById(R.id.ll_long_time).setOnClickListener(v -> {
            if (mVirtualVideoView.isPlaying()){
                onVideoPause();
            }
            if (mBookViewModel.getBookPosition()==-1||mBookViewModel.getBookPosition()>=mSceneList.size()){
                Toast.makeText(this,getString(R.string.vemultitrack_book_select_edit_page),Toast.LENGTH_SHORT).show();
                return;
            }
            setDuration();
        });
        // Seeks one second into the selected page before opening the scene panel. Example: pages
        // of 4 s and 5 s with page 1 selected gives 4 s plus 1 s, a seek to 5000 ms. findBind
        // supplies the collages bound to the scene.
        findViewById(R.id.ll_change_bg).setOnClickListener(v -> {
            if (isNoPreview()) {
                Scene scene = mSceneList.get(mBookViewModel.getBookPosition());
                float startTime=0;
                for (int i=0;i<mBookViewModel.getBookPosition();i++){
                    startTime+=mSceneList.get(i).getDuration();
                }
                onSeekTo((int) (startTime*1000+1000),false);
                if (mVirtualVideoView.isPlaying()) {
                    onVideoPause();
                }
                modifyScene(scene, mBookViewModel.findBind(scene));
            }
        });
        findViewById(R.id.ll_add_image).setOnClickListener(v -> {
            onSticker();
        });
        // Dubbing works on the word checked in the page overlay (its wordId); that word is kept in
        // mEditWordInfoExt for the TTS callbacks. No match or empty caption text shows a prompt.
        findViewById(R.id.ll_txt_to_voice).setOnClickListener(v -> {
            mDragAllView.setVisibility(View.VISIBLE);
            onVideoPause();
            ArrayList<WordInfoExt> wordNewList = mDataHandler.getWordNewList();
            int wordId = mDragAllView.wordId;
            String content = "";
            for (int i = 0; i < wordNewList.size(); i++) {
                WordInfoExt wordInfoExt = wordNewList.get(i);
                if (wordInfoExt.getId() == wordId) {
                    content = wordInfoExt.getCaption().getText();
                    mEditWordInfoExt = wordInfoExt;
                    break;
                }
            }
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this,getString(R.string.vemultitrack_book_select_sub_text),Toast.LENGTH_SHORT).show();
                return;
            }
            if (isNoPreview()) {
                txtToVoice(wordId, content);
            }
        });
        mDragAllView.setCheckedStart();
    }

    private void initHandler() {
        // Holds all edit data (words, stickers, music, sounds, collages); the listener gives it
        // the player and the scene list. It is shared with the view model.
        mDataHandler = new EditDataHandler(this, null, null);
        mDataHandler.setListener(mOnChangeDataListener);
        mBookViewModel.setDataHandler(mDataHandler);

        // Two drag handlers exist: this one edits a single word or sticker on mDragView, while
        // mBookDragHandler shows page items on mDragAllView. editWord and addWord show the first
        // view and hide the second; hideFragment switches back.
        mDragHandler = new EditDragHandler(this, this, findViewById(R.id.ll_input), false, false);
        //自定义统一编辑框
        mDragHandler.setDragView(mDragView, findViewById(R.id.dbl_view), null);
        mDragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void onDelete() {
                //删除文字贴纸
                if (mDragHandler.mWordInfoExt != null) {
                    mDragHandler.mWordInfoExt.getCaption().removeListLiteObject();
                    mDataHandler.deleteWordNewInfo(mDragHandler.mWordInfoExt);
                }
                else if (mDragHandler.mStickerInfo != null) {
                    mDataHandler.deleteSticker(mDragHandler.mStickerInfo);
                    if (mStickerFragment != null) {
                        mStickerFragment.setStickerSize(mDataHandler.getStickerInfo().size() - 1);
                    }
                    onRefresh();
                    editStickersPosition = -1;
                }
                boolean result = false;
                if (findViewById(R.id.fragment).getVisibility() == View.VISIBLE && mCurrentFragment != null) {
                    if (mCurrentFragment.onBackPressed() == 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
                if (result) {
                    return;
                }
                mVirtualVideoView.refresh();
                //保持当前数据列表
                mDragHandler.onSave();
                //关闭文字编辑界面
                onSure(false);
                InputUtls.hideKeyboard(findViewById(R.id.et_subtitle));
            }

            @Override
            public void onEdit(boolean open) {
                if (open) {
                    if (mFragmentParent.getVisibility() == View.VISIBLE && mSubtitleNewFragment != null) {
                        mSubtitleNewFragment.showInput();
                    }
                }
            }

            @Override
            public void onKeyframe(boolean open) {

            }

            @Override
            public void onFreshData() {

            }

            @Override
            public void onClickPosition(float x, float y) {
                //click nothing
            }
        });

        mBookDragHandler = new BookDragHandler(this, findViewById(R.id.ll_input));
        mBookDragHandler.setDragView(mDragAllView, findViewById(R.id.dbl_view));
        mBookDragHandler.setFrameListener(new BookDragHandler.OnEditFrameListener() {
            @Override
            public void onDelete(int wordId) {
                boolean result=false;
                for (WordInfoExt item : mDataHandler.getWordNewList()) {
                    if (item.getId() == wordId) {
                        //删除文字贴纸
                        item.getCaption().removeListLiteObject();
                        mDataHandler.deleteWordNewInfo(item);
                        result=true;
                        break;
                    }
                }
                if (!result){
                    for (WordTemplateInfo item: mDataHandler.getWordTemplateList()){
                        if (item.getId()==wordId){
                            item.getCaption().removeListLiteObject();
                            mDataHandler.deleteWordTemplateInfo(item);
                            break;
                        }
                    }
                }
                if (result){
                    int[] data = getIndexTime();
                    mBookDragHandler.setData(data[0], data[1]);
                }
                mVirtualVideoView.refresh();
            }

            @Override
            public void onEdit(int index) {
                 // A negative index means nothing is selected, and it is ignored.
                 if (index>=0){
                     editWord(index);
                 }
            }

            @Override
            public void onClickPosition(float x, float y) {
                // Stickers are tested from last to first, so the topmost one wins, and only
                // stickers whose start equals the selected page's start count. A hit on a sticker
                // already being edited does nothing more; a miss passes the tap on to word
                // hit-testing.
                boolean flag = true;
                //处理点击事件中，如果存在贴纸，去编辑贴纸,否则提交点击事件
                for (int i = mDataHandler.getStickerInfo().size() - 1; i >= 0; i--) {
                    StickerInfo item = mDataHandler.getStickerInfo().get(i);
                    if (item.getRectOriginal().contains(x, y) && item.getStart() == mBookViewModel.getStartTime(mBookViewModel.getBookPosition())) {
                        flag = false;
                        if (editStickersPosition != i) {
                            editStickersPosition = i;
                            cancelEditStickers();
                            editStickers(i);
                        }
                        break;
                    }
                }
                if (flag) {
                    onClickVideo(x, y);
                }
            }
        });
    }

    private void initVideo() {
        mVirtualVideoView = findViewById(R.id.vvp_video);
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                // Runs after every build. The editing duration is synced first, so later code
                // reads the new total length.
                Log.e(TAG, "onPlayerPrepared: " + onlyReplaceUpdateScene + mIsFirstBuild+" "+mSeekTime+" "+mModifyModel+" "+mVirtualVideoView.getDuration());
                findViewById(R.id.mask).setVisibility(View.GONE);
                //同步时长
                mDataHandler.setEditingVideoDuration(Utils.s2ms(mVirtualVideoView.getDuration()));
                // When onlyReplaceUpdateScene is true, the rebuild only undid a reversed
                // transition after a preview. Watermark, listener, first-build and page-turn
                // handling are all skipped then, for this one rebuild.
                if (onlyReplaceUpdateScene) {
                    onlyReplaceUpdateScene = false;
                } else {
                    // The watermark is stretched from 0 to the full length again on each normal
                    // rebuild, because page edits change that length.
                    CollageInfo info = mDataHandler.getWatermark();
                    if (info != null) {
                        info.fixMediaLine(0, mVirtualVideoView.getDuration());
                        mVirtualVideo.setWatermark(info.getMediaObject());
                    }
                    notifyPrepared();
                    if (mIsFirstBuild) {
                        hideLoading();
                        mIsFirstBuild = false;
                        resetTemplate();
                        onProgress(0);
                    }
                    // Posted instead of called directly, so the preview starts after this prepare
                    // callback has returned. Only a backward turnPage sets mSeekTime above 0.
                    if (mSeekTime > 0) {
                        mVirtualVideoView.postDelayed(() -> {
                            onPreview(mSeekTime, mBegin, mEnd);
                            mSeekTime=-1;
                        },0);
                    } else {
                        // Chain after a delete: onRefresh rebuilds, this prepare calls
                        // turnPage(false), which stores a pending preview and rebuilds again, and
                        // the next prepare plays it. After an add, turnPage(true) previews at
                        // once. The mode is cleared in either case.
                        if (mModifyModel==1){
                            turnPage(true,mModifyIndex);
                        }else if (mModifyModel==2){
                            turnPage(false,mModifyIndex);
                        }
                        mModifyModel=0;
                    }
                }
            }

            @Override
            public void onPlayerCompletion() {
                Log.e(TAG, "onPlayerCompletion: "+this);
                onVideoPause();
                setPreview(false);
                notifyCompletion();
            }

            @Override
            public void onGetCurrentPosition(float value) {
                onProgress(Utils.s2ms(value));
                mSeekBar.setProgress((int) (value / mVirtualVideoView.getDuration() * mSeekBar.getMax()));
            }
        });
        mPreview = findViewById(R.id.pfl_video);
    }

    /**
     * 保持当前进度刷新视频，并保存草稿
     */
    private void onRefresh() {
        int position = getCurrentPosition();
        onProgress(position);
        onVideoPause();
        loadVideo();
        onSeekTo(position,false);
        mDataHandler.onSaveDraft(0);
    }

    private void loadVideo() {
        // Both the VirtualVideo and the view are reset before data is added again. The build only
        // starts preparing; onPlayerPrepared runs later. A build failure is only printed, and no
        // prepare follows.
        mVirtualVideo.reset();
        mVirtualVideoView.reset();
        mVirtualVideoView.setBackgroundColor(Color.BLACK);
        mVirtualVideoView.setPreviewAspectRatio(mAspectRatio);
        addDataSource(mVirtualVideo, false);
        try {
            mVirtualVideo.build(mVirtualVideoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by preview and export: ExportHandler calls it with a fresh VirtualVideo and isExport
     * true. Music entries get zero line and trim times and repeat enabled; dubbing sounds keep
     * their own times.
     */
    private void addDataSource(VirtualVideo virtualVideo, boolean isExport) {
        Log.e(TAG, "addDataSource: " + virtualVideo);
        for (Scene scene : mSceneList) {
            virtualVideo.addScene(scene);
            Log.e(TAG, "addDataSource: "+scene.getDuration());
        }

        AnalyzerManager.getInstance().extraMedia(mSceneList, isExport);
        for (SoundInfo item : mDataHandler.getMusicInfoList()) {
            item.setLineTime(0, 0);
            item.setTrimTime(0, 0);
            item.getMusic().setEnableRepeat(true);
        }
        for (SoundInfo item : mDataHandler.getSoundInfoList()) {
           // times[1] is the end of the last page, which is the total length. A sound that runs
           // past it is cut to times[1].
           int[] times=getIndexTime(mSceneList.size()-1);
            // Example: a total of 12000 ms and a sound at 10000–14000 ms becomes 10000–12000.
            if (item.getEnd()>times[1]){
                item.setLineTime(item.getStart(),times[1]);
            }
        }
        DataManager.loadPreview(virtualVideo, mDataHandler, 0, isExport);
    }

    private void resetTemplate() {
        // Waits 500 ms before reading the container's width and height, which are only known after
        // layout; the restore itself then runs on a worker thread.
        mLlContainer.postDelayed(() -> {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int width = mLlContainer.getWidth();
                    int height = mLlContainer.getHeight();
                    RestoreShortVideoHelper mShortVideoHelper = new RestoreShortVideoHelper();
                    mShortVideoHelper.restoreTemplate(BookVideoActivity.this, mVirtualVideo, mVirtualVideoView, mDataHandler, mSceneList, width, height);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    //恢复动画状态，数据已在模板处理中恢复
                    for (WordInfoExt item : mDataHandler.getWordNewList()) {
                        AnimInfo in = item.getRecoverInAnim();
                        AnimInfo out = item.getRecoverOutAnim();
                        if (in != null || out != null) {
                            if (in != null) {
                                //注册动画
                                TemplateUtils.registeredAnim(in);
                            }
                            if (out != null) {
                                //注册动画
                                TemplateUtils.registeredAnim(out);
                            }
                            item.setAnim(in, out, item.getAnimGroup());
                        }
                    }

                    // Words bound to a scene are matched by the scene identifier and attached to
                    // it again; a copied page gets a new identifier, so it takes none of these
                    // bindings.
                    for (Scene scene : mSceneList) {
                        for (WordInfoExt item : mDataHandler.getWordNewList()) {
                            if (item.isBindScene() && item.getIdentifierScene().equals(scene.identifier)) {
                                item.setApplyScene(scene, true);
                            }
                        }
                        for (WordTemplateInfo item : mDataHandler.getWordTemplateList()) {
                            if (item.isBindScene() && item.getIdentifierScene().equals(scene.identifier)) {
                                item.setApplyScene(scene, true);
                            }
                        }
                    }
                    // Rebuilds the page list, selects page 0 and rebuilds the player with the
                    // restored items, then hides the loading dialog.
                    showModifyPage();
                    showTurnPage(0,true);
                    loadVideo();
                    hideLoading();
                }
            });
        }, 500);
    }

    @Override
    public boolean onClickVideo(float x, float y) {
        if (mFragmentParent.getVisibility() == View.GONE) {
            ArrayList<WordTemplateInfo> templateList = mDataHandler.getWordTemplateList();
            for (int i=templateList.size()-1;i>=0;i--){
                WordTemplateInfo item=templateList.get(i);
                if (item.getStart()<=getCurrentPosition()&&item.getEnd()>=getCurrentPosition()){
                    RectF rectF = item.getShowRectF();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-item.getAngle(), rectF.centerX(), rectF.centerY());
                    float[] points = new float[2];
                    // Example: a tap at (540, 600) on a 1080×1200 preview maps to (0.5, 0.5); with
                    // angle 0 it hits a rect from (0.2, 0.4) to (0.6, 0.6).
                    matrix.mapPoints(points, new float[]{x / mPreview.getWidth(), y / mPreview.getHeight()});
                    if (rectF.contains(points[0], points[1])) {
                        onVideoPause();
                        // The code passed to setCheckedIndex is 3001 for template words and 3002
                        // for new words.
                        mBookDragHandler.setCheckedIndex(i,3001);
                        return true;
                    }
                }
            }
            ArrayList<WordInfoExt> wordList = mDataHandler.getWordNewList();
            for (int i=wordList.size()-1;i>=0;i--){
                WordInfoExt item=wordList.get(i);
                if (item.getStart()<=getCurrentPosition()&&item.getEnd()>=getCurrentPosition()){
                    //处理文字
                    RectF rectF = item.getShowRectF();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(-item.getAngle(), rectF.centerX(), rectF.centerY());
                    float[] points = new float[2];
                    matrix.mapPoints(points, new float[]{x / mPreview.getWidth(), y / mPreview.getHeight()});
                    if (rectF.contains(points[0], points[1])) {
                        onVideoPause();
                        mBookDragHandler.setCheckedIndex(i,3002);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 翻页
     */
    private void onClickTurnPage(boolean isNextPage) {
        // Ignored during a preview. It turns from the page under the playhead, not from the
        // selected page.
        if (isNoPreview()) {
            onVideoPause();
            int index = getCurrentIndex();
            turnPage(isNextPage,index);
        }
    }

    /**
     * 编辑页面
     */
    private void onClickModifyPage(boolean isAdd) {
        if (isNoPreview()) {
            onVideoPause();
            int index = getCurrentIndex();
            int[] times = getIndexTime(index);
            int lastDuration = getDuration();
            int pageIndex;
            // Add copies the current page, gives it a new identifier, shifts items after the page
            // end by its length and inserts it after the page. Example: pages of 3 s and 4 s,
            // index 0: times [0, 3000], total 7000 becomes 10000, and the new page is index 1.
            if (isAdd) {
                Scene item = mSceneList.get(index);
                Scene add = item.copy();
                add.identifier=Utils.getRandom();
                int dur = Utils.s2ms(add.getDuration());
                mDataHandler.addOffsetTime(times[1], lastDuration, dur);
                mBookViewModel.addPage(mDataHandler, item, times, add);
                mSceneList.add(index + 1, add);
                mModifyModel=1;
                pageIndex=index + 1;
                // mModifyIndex is the old page, so the forward turn after the rebuild previews
                // from it into the inserted page.
                mModifyIndex=index;
                mBookViewModel.fixPipDuration(mSceneList,mDataHandler.getPipList());
                mDataHandler.setEditingVideoDuration(mMaxDuration=lastDuration+dur);
            } else {
                // A single page is never deleted.
                if (mSceneList.size() <= 1) {
                    return;
                }
                //回降
                mDataHandler.deleteOffsetTime(times[0], times[1], times[1], lastDuration, times[0] - times[1]);
                int oldDuration = mBookViewModel.deletePage(mDataHandler, mSceneList, index, times,lastDuration);
                if (oldDuration>0){
                    mMaxDuration=lastDuration-oldDuration;
                }
                // Example: deleting index 2 selects page 1 and stores mModifyIndex 2, so the
                // backward turn after the rebuild lands on page 1; deleting index 0 selects page
                // 0.
                pageIndex=Math.max(index-1,0);
                mModifyModel=2;
                mModifyIndex=pageIndex+1;
            }
            int position = getCurrentPosition();
            onRefresh();
            // If the old playhead now lies past the new total, it moves to the start of the page
            // before the current index, or to 0 when the index is 0 or 1.
            if (position>mMaxDuration){
                if (index>1){
                    onSeekTo(getIndexTime(index-1)[0],false);
                }else{
                    onSeekTo(0,false);
                }
            }
            mBookViewModel.setBookPosition(pageIndex);
            showTurnPage(pageIndex,true);
            showModifyPage();

        }
    }

    /**
     * isExport routes permission results to export; mMaxDuration is the total length in
     * milliseconds, set only when pages are added or deleted.
     */
    private boolean isExport=false;
    private int mMaxDuration=0;
    /**
     * Clears the flag first, so later permission results open the music picker again. Before
     * export the stored mix factors are written back onto the music entries, as with the play
     * button.
     */
    private void onClickExportVideo() {
        isExport=false;
        if (mDataHandler.getMusicInfoList().size() > 1) {
            mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
            mDataHandler.getMusicInfoList().get(1).getMusic().setMixFactor(replaceProgress);
        } else {
            if (mDataHandler.getMusicInfoList().size() > 0) {
                mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(mMixFactor);
            }
        }
        ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
        if (exportConfiguration.isUseCustomExportGuide()) {
            // The receiver is unregistered before it is registered, so repeated clicks do not
            // register it twice; the export then waits for a msg_export broadcast.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            exportVideo(exportConfiguration.isWatermark(), getVideoConfig());
        }
    }

    /**
     * 退出音乐界面
     */
    private void exitMusicFragment() {
        // Removes the picker fragment outright, rather than hiding it, and nulls the field, so the
        // next pick creates a new instance.
        getSupportFragmentManager().beginTransaction().remove(mMusicFragment).commitAllowingStateLoss();
        findViewById(R.id.musicfragment).setVisibility(View.GONE);
        mMusicFragment = null;
    }

    private MusicBackgroundFragment musicBackgroundFragment;

    /**
     * The background music panel is created once and reused; its callbacks read the activity
     * fields at the time they run.
     */
    private void onMusicBg() {
        if (musicBackgroundFragment == null) {
            musicBackgroundFragment = MusicBackgroundFragment.newInstance(mMixFactor);
            musicBackgroundFragment.setClickListenr(new MusicBackgroundFragment.ClickListener() {
                @Override
                public void onComplete() {
                    // With no replacement chosen, the first entry goes back to the original
                    // template music at mMixFactor; otherwise it behaves like onReplace.
                    if ("".equals(bgMusicPath) && mDataHandler.getMusicInfoList().size() > 0) {
                        mDataHandler.getMusicInfoList().get(0).setPath(bgOriginalMusicPath);
                        Music music = VirtualVideo.createMusic(bgOriginalMusicPath);
                        music.setMixFactor(mMixFactor);
                        mDataHandler.getMusicInfoList().get(0).setMusic(music);
                        onRefresh();
                        showTurnPage(0,true);
                        showModifyPage();
                        onSure(false);
                    } else {
                        onReplace();
                    }
                }

                @Override
                public void onAddMusic() {
                    ArrayList<PermissionInfo> permissionList = new ArrayList<>();
                    // Storage read permission is asked for unless both the device and the app
                    // target are Android 13 or newer; in that case the list is empty and
                    // checkPermission opens the picker directly.
                    if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU)) {
                        permissionList.add(new PermissionInfo(R.drawable.ic_permission_storage, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.vemultitrack_permission_storage), getString(R.string.vemultitrack_permission_storage_memo)));
                    }
                    checkPermission(permissionList, true);
                }

                @Override
                public void onReplace() {
                    // A second entry gets the new path and music. With only one entry and a
                    // pending path, a copy of the first entry (or a new SoundInfo when there is
                    // none) is appended, so it keeps the first entry's other settings. Either way
                    // the player rebuilds and the panel closes.
                    if (mDataHandler.getMusicInfoList().size() > 1) {
                        mDataHandler.getMusicInfoList().get(1).setPath(bgMusicPath);
                        Music music = VirtualVideo.createMusic(bgMusicPath);
                        music.setMixFactor(replaceProgress);
                        mDataHandler.getMusicInfoList().get(1).setMusic(music);
                    } else if (!"".equals(bgMusicPath)) {
                        Music music = VirtualVideo.createMusic(bgMusicPath);
                        music.setMixFactor(replaceProgress);
                        SoundInfo item = mDataHandler.getMusicInfoList().size() > 0 ? mDataHandler.getMusicInfoList().get(0).copy() : new SoundInfo();
                        item.setPath(bgMusicPath);
                        item.setMusic(music);
                        mDataHandler.getMusicInfoList().add(item);
                    }
                    onRefresh();
                    showTurnPage(0,true);
                    showModifyPage();
                    onSure(false);
                }

                @Override
                public void onReplaceLoading(int i) {
                    replaceProgress = i;
                    onVideoPause();
                    if (mDataHandler.getMusicInfoList().size() > 1) {
                        mDataHandler.getMusicInfoList().get(1).getMusic().setMixFactor(i);
                    }
                }

                @Override
                public void onLoading(int i) {
                    if (mDataHandler.getMusicInfoList().size() > 0) {
                        mMixFactor = i;
                        onVideoPause();
                        mDataHandler.getMusicInfoList().get(0).getMusic().setMixFactor(i);
                    }
                }

                @Override
                public void onCloseMusic() {
                    musicBackgroundFragment.setAddMusicVG(true);
                    if (mDataHandler.getMusicInfoList().size() > 1) {
                        mDataHandler.getMusicInfoList().remove(1);
                        onRefresh();
                    }
                    bgMusicPath = "";
                    replaceProgress = 100;
                }

                @Override
                public void onClose() {
                    onSure(false);
                }
            });
        }
        changeFragment(musicBackgroundFragment);
    }

    //音频选择fragment
    private void onMusic() {
        // The picker does not apply music itself: a pick only records bgMusicPath and shows its
        // name; the background panel's complete or replace applies it.
        mMusicFragment = MusicFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.soundUrl, mUIConfig.mCloudAuthorizationInfo,true);
        mMusicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
            @Override
            public void onAddMusic(SoundInfo music) {
                // 添加音乐
                musicBackgroundFragment.setAddMusicVG(false);
                bgMusicPath = music.getPath();
                musicBackgroundFragment.setPathInfoVG(true);
                musicBackgroundFragment.setPathInfo(music.getName());
            }

            @Override
            public void onCancel() {
                // 取消
                exitMusicFragment();
            }
        });
        findViewById(R.id.musicfragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.musicfragment, mMusicFragment).commitAllowingStateLoss();
    }

    @Override
    public void checkPermission(ArrayList<PermissionInfo> list, boolean keep) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && list != null) {
            ArrayList<PermissionInfo> deniedPermission = null;
            ArrayList<String> permissionList = null;
            for (PermissionInfo item : list) {
                String permission = item.getPermission();
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    if (deniedPermission == null) deniedPermission = new ArrayList<>();
                    if (permissionList == null) permissionList = new ArrayList<>();
                    deniedPermission.add(item);
                    permissionList.add(permission);
                }
            }
            if (deniedPermission == null || deniedPermission.isEmpty()) {
                if (isExport){
                    onClickExportVideo();
                }else{
                    onMusic();
                }
            } else {  //进行授权
                if (keep) {
                    onAlertPermission(deniedPermission);
                    mPermissionLauncher.launch(permissionList.toArray(new String[0]));
                } else {
                    mPermissionLauncher.launch(permissionList.toArray(new String[0]));
                }
            }
        } else {
            if (isExport){
                onClickExportVideo();
            }else{
                onMusic();
            }
        }
    }

    private PermissionDialog mPermissionDialog;

    /**
     * Only one explanation dialog is shown at a time. Confirm launches the request for the listed
     * permissions; cancel dismisses any loading dialog and shows a toast.
     */
    private void onAlertPermission(ArrayList<PermissionInfo> permissionList) {
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) return;
        mPermissionDialog = new PermissionDialog.Builder(this).setPermissionList(permissionList).setListener(new PermissionDialog.OnClickItemListener() {
            @Override
            public void onSure() {
                mPermissionDialog.dismiss();
                String[] permission = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    PermissionInfo permissionInfo = permissionList.get(i);
                    permission[i] = permissionInfo.getPermission();
                }
                mPermissionLauncher.launch(permission);
            }

            @Override
            public void onCancel() {
                mPermissionDialog.dismiss();
                SysAlertDialog.cancelLoadingDialog();
                onToast(getString(R.string.vecamera_permission_alert_cancel));
            }
        }).create();
        mPermissionDialog.show();
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity starts. A single denial clears isExport and shows a toast; all granted continues
     * with export or the picker.
     */
    private ActivityResultLauncher mPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        if (mPermissionDialog != null) mPermissionDialog.dismiss();
        boolean isPass = true;
        for (String key : result.keySet()) {
            boolean pass = result.get(key);
            if (!pass) {
                isPass = false;
                break;
            }
        }
        if (isPass) {
            if (isExport){
                onClickExportVideo();
            }else{
                 onMusic();
            }
        } else {
            isExport=false;
            SysAlertDialog.cancelLoadingDialog();
            onToast(getString(R.string.vecamera_permission_alert_cancel));
        }
    });

    /**
     * 编辑字幕
     */
    private void onTextEdit() {
        // Opens the first new word whose start falls inside the selected page. If the playhead is
        // before 95% of its in-animation, capped at the word's end, it seeks there so the text is
        // shown. Example: start 2000, 1.0 s in-animation and end 5000 seek to 2950.
        int[] times = getIndexTime(mBookViewModel.getBookPosition());
        ArrayList<WordInfoExt> wordNewList = mDataHandler.getWordNewList();
        int position = getCurrentPosition();

        for (int i = 0; i < wordNewList.size(); i++) {
            WordInfoExt item = wordNewList.get(i);
            if (item.getStart() >= times[0] && item.getStart() < times[1]) {
                AnimInfo animIn = item.getAnimIn();
                int animTime = 0;
                if (animIn != null) {
                    animTime = (int) (animIn.getAnimDuration() * 0.95f * 1000);
                }
                int animEnd = item.getStart() + animTime;
                int animPosition = Math.min(item.getEnd(), animEnd);
                if (position < animPosition) {
                    onSeekTo(animPosition, true);
                }
                editWord(i);
                break;
            }
        }
    }

    /**
     * mDragHandler.edit selects the word by list index; if nothing was selected, nothing changes.
     * The subtitle fragment is created once; it opens if the panel is hidden, else only its input
     * is shown.
     */
    private void editWord(int lineNum) {
        mDragHandler.edit(lineNum, EditDragHandler.TYPE_WORD);
        if (mDragHandler.mWordInfoExt == null) {
            return;
        }
        mDragView.setVisibility(View.VISIBLE);
        mDragAllView.setVisibility(View.GONE);
        if (mSubtitleNewFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            mSubtitleNewFragment = SubtitleNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.fontUrl, uiConfig.mMinVerSub, false);
            mSubtitleNewFragment.setLlText(mFragmentParent, null);
            mSubtitleNewFragment.setDragHandler(mDragHandler);
            mSubtitleNewFragment.setTextColorpickerView(findViewById(R.id.text_color_picker));
        }
        mSubtitleNewFragment.setCurrentInfo(mDragHandler.mWordInfoExt, MenuType.STYLE, true);
        if (mFragmentParent.getVisibility() == View.GONE) {
            changeFragment(mSubtitleNewFragment);
        } else {
            mSubtitleNewFragment.showInput();
        }
    }

    /**
     * A new palette fragment each time. On confirm it is removed, and if the caller is a Fragment
     * that fragment is shown again and becomes current, so back handling goes to it.
     */
    private void changePaintImp(AnimInfo animInfo, ChangePaintListener listener) {
        mAnimPaintFragment = AnimPaintFragment.newInstance();

        mAnimPaintFragment.setCallback(new AnimPaintFragment.Callback() {
            @Override
            public void onItem(AnimPaint animPaint) {
                if (listener != null) {
                    listener.onPaint(animPaint);
                }
            }

            @Override
            public AnimInfo getParent() {
                return animInfo;
            }

            @Override
            public void onSure() {
                if (mAnimPaintFragment != null) {
                    FragmentManager supportFragmentManager=getSupportFragmentManager();
                    if (listener instanceof Fragment) {
                        supportFragmentManager.beginTransaction().remove(mAnimPaintFragment).show((Fragment) listener).commitAllowingStateLoss();
                        mCurrentFragment = (BaseFragment) listener;
                    } else {
                        supportFragmentManager.beginTransaction().remove(mAnimPaintFragment).commitAllowingStateLoss();
                    }
                    mAnimPaintFragment = null;
                }
            }
        });
        changeFragment(mAnimPaintFragment);
    }

    private BookViewModel mBookViewModel;
    /**
     * List index of the sticker being edited, -1 for none; a tap on a sticker with this index does
     * not restart editing.
     */
    private int editStickersPosition = -1;


    /**
     * When typeFragment is 1, closing the panel with back applies bgPath as the selected page's
     * background and sets typeFragment back to 0.
     */
    private String bgPath="";
    private int typeFragment=0;

    /**
     * Ignored during a preview. With 3 pages, position 0 hides previous, 2 hides next and 1 shows
     * both; a single page hides both. The overlay's range is reloaded only when asked and when
     * position is not one past the last adapter item.
     */
    private void showTurnPage(int position,boolean isRefresh) {
        if (mIsPreview) {
            return;
        }
        int sceneNum = mSceneList.size();
        if (sceneNum > 1) {
            if (position <= 0) {
                mBtnPreviousPage.setVisibility(View.INVISIBLE);
                mBtnNextPage.setVisibility(View.VISIBLE);
            } else if (position >= sceneNum - 1) {
                mBtnPreviousPage.setVisibility(View.VISIBLE);
                mBtnNextPage.setVisibility(View.INVISIBLE);
            } else {
                mBtnPreviousPage.setVisibility(View.VISIBLE);
                mBtnNextPage.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnPreviousPage.setVisibility(View.INVISIBLE);
            mBtnNextPage.setVisibility(View.INVISIBLE);
        }
        if (isRefresh&&position!=mPageAdapter.getItemCount()) {
            int[] times = getIndexTime(position);
            mBookDragHandler.setData(times[0], times[1]);
        }
        mBookViewModel.setBookPosition(position);
        mPageAdapter.setChecked(position);
        mDragAllView.setCheckedPosition();
    }

    /**
     * 刷新页面列表
     */
    private void showModifyPage() {
        // The view model rebuilds page thumbnails from the scenes and edit data each time; called
        // after any change to pages or their content.
        ArrayList<PageInfo> pageInfos = mBookViewModel.initData(mSceneList,mDataHandler);
        mPageAdapter.addDataList(pageInfos);
    }

    private void change2SubTitleFragment() {
        // The palette callback is set again on each open so it always refers to the current
        // subtitle fragment.
        mSubtitleNewFragment.setCallback(animInfo -> changePaintImp(animInfo, mSubtitleNewFragment));
        changeFragment(mSubtitleNewFragment);
    }

    /**
     * 添加字幕
     */
    private void addWord() {
        // Pending edits are saved before a new word starts, and the single-item edit view replaces
        // the page overlay.
        mDragHandler.onSave();
        mDragView.setVisibility(View.VISIBLE);
         mDragAllView.setVisibility(View.GONE);
        if (mSubtitleNewFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            mSubtitleNewFragment = SubtitleNewFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.fontUrl, uiConfig.mMinVerSub, false);
            mSubtitleNewFragment.setLlText(mFragmentParent, null);
            mSubtitleNewFragment.setDragHandler(mDragHandler);
            mSubtitleNewFragment.setTextColorpickerView(findViewById(R.id.text_color_picker));
        }
        change2SubTitleFragment();
    }

    /**
     * 修改场景
     */
    private void modifyScene(Scene mScene, List<CollageInfo> mList) {
        // Created once; the scene and its collage list are overwritten on every call. A media
        // change seeks one second into the selected page, moves bound words to the changed scenes,
        // rebuilds and refreshes the thumbnails.
        if (mModifySceneFragment == null) {
            mModifySceneFragment = ModifySceneFragment.newInstance();
            mModifySceneFragment.setClickListener(new ModifySceneFragment.ClickListener() {

                @Override
                public void onComplete() {
                    onSure(false);
                }

                @Override
                public void onClose() {
                    onSure(false);
                }

                @Override
                public float getAspectRatio() {
                    return (mVirtualVideoView.getPreviewWidth() * 1.0f / mVirtualVideoView.getPreviewHeight());
                }

                @Override
                public ArrayList<ExtEffectInfo> getEffectList() {
                    return mDataHandler.getEffectList();
                }

                @Override
                public ViewGroup getWordLayout() {
                    return mLlContainer;
                }

                @Override
                public void onMediaChanged() {
                    if (mVirtualVideoView.isPlaying()) {
                        onVideoPause();
                    }
                    float bookTime=0;
                    for (int i=0;i<mBookViewModel.getBookPosition();i++){
                        bookTime+=mSceneList.get(i).getDuration();
                    }
                    onSeekTo((int) (bookTime*1000+1000),false);
                    ReplaceHelper.freshBindWord(mDataHandler.getWordNewList(), mSceneList);
                    onRefresh();
                    showModifyPage();
                }
            });
        }
        mModifySceneFragment.mScene = mScene;
        mModifySceneFragment.mList = mList;
        changeFragment(mModifySceneFragment);
    }

    /**
     * 编辑贴纸
     */
    private void onSticker() {
        // Any sticker editing is closed first. The fragment is reused, and picking an image
        // launches the crop contract, whose result comes back to albumSticker.
        cancelEditStickers();
        if (mStickerFragment == null) {
            mStickerFragment = StickerFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.stickerUrl, mUIConfig.mMinVerSticker, false);
        }
        mStickerFragment.setClickListener(s -> mImageClipLauncher.launch(s));
        mStickerFragment.setIsAdd();
        mStickerFragment.setDragHandler(mDragHandler);
        changeFragment(mStickerFragment);
    }

    /**
     * 选择编辑贴纸
     */
    private void editStickers(int lineNum) {
        mDragHandler.edit(lineNum, EditDragHandler.TYPE_STICKER);
    }

    /**
     * Ending sticker editing goes through the fragment's own back handling.
     */
    private void cancelEditStickers() {
        if (mStickerFragment != null) {
            mStickerFragment.onBackPressed();
        }
    }

    /**
     * 设置片段时长
     */
    public void setDuration() {
        // Starts from the first media duration of the selected page. Confirm passes isLong and the
        // new value to the view model for that page, then rebuilds and refreshes the arrows and
        // thumbnails.
        DurationFragment modifyDurationFragment = DurationFragment.newInstance(mSceneList.get(mBookViewModel.getBookPosition()).getAllMedia().get(0).getDuration());
        modifyDurationFragment.setClickListener(new DurationFragment.ClickListener() {
            @Override
            public void onComplete(boolean isLong, float seekTime) {
                Log.e(TAG, "onComplete: "+isLong+" "+seekTime);
                mBookViewModel.updateDuration(isLong, seekTime, mBookViewModel.getBookPosition());
                onRefresh();
                showTurnPage(mBookViewModel.getBookPosition(),true);
                showModifyPage();
                onSure(false);
            }

            @Override
            public void onClose() {
                onSure(false);
            }
        });
        changeFragment(modifyDurationFragment);
    }

    public void txtToVoice(int wordId, String content) {
        float startTime=0;
        for (int i=0;i<mBookViewModel.getBookPosition();i++){
            startTime+=mSceneList.get(i).getDuration();
        }
        // The TTS fragment gets its content and listener only when first created; later calls pass
        // the new text plus the saved dubbing for this word, if there is one. The callbacks act on
        // mEditWordInfoExt.
        if (mTTSFragment == null) {
            mTTSFragment = TTSFragment.newInstance();
            mTTSFragment.setClickListener(content, new TTSFragment.ClickListener() {
                @Override
                public void onClose() {
                    releaseVoicePlayer();
                    mEditWordInfoExt.setCV(false);
                    onSure(false);
                }

                @Override
                public void onUseDubbing(String path, TTSItem item) {
                    releaseVoicePlayer();
                    mEditWordInfoExt.setCV(true);
                    mEditWordInfoExt.setSpeechPath(path);
                    onTTSAudio(mEditWordInfoExt.getId(), path, item);
                }
 
            });
        } else {
            SoundInfo item = mBookViewModel.getSound(wordId);
            mTTSFragment.setContent(content, item != null ? item.getPath() : null);
            mTTSFragment.reset(item != null ? item.getTTSItem() : null);
        }
        mTTSFragment.setLlText(mFragmentParent);
        changeFragment(mTTSFragment);
    }

    /**
     * 配音
     */
    private void onTTSAudio(int wordId, String path, TTSItem item) {
        // Audio longer than the page needs confirmation. Example: on a 5 s page, 7000 ms asks;
        // confirm adds it (the page grows), while over 60000 ms only shows a warning; the clip
        // option opens the crop dialog instead.
        int duration = mBookViewModel.getAudioTime(path);
        if (duration > mSceneList.get(mBookViewModel.getBookPosition()).getDuration() * 1000) {
            AudioToastDiaog dialog = new AudioToastDiaog(this);
            dialog.setOnButtonClickChangeListenr(new AudioToastDiaog.OnButtonClickChangeListener() {
                @Override
                public void onClickSure() {
                    if (duration > 60000) {
                        dialog.setWarning();
                    } else {
                        onAddTxtToAudio(wordId, path, item);
                        dialog.dismiss();
                    }
                }

                @Override
                public void onClipAudio() {
                    TTSAudio = new Song();
                    TTSAudio.setPath(path);
                    TTSAudio.setDuration(duration);
                    onClipMusic(upListener, wordId, item);
                }
            });
            dialog.show();
        } else {
            onAddTxtToAudio(wordId, path, item);
        }
    }

    private void onAddTxtToAudio(int wordId, String path, TTSItem item) {
        // The dubbing starts at the selected page's start and lasts the audio length. Example:
        // pages of 3 s and 4 s with page 1 selected and 5500 ms of audio give 3000–8500 ms, and
        // page 1 grows to 5.5 s.
        int bookStart=0;
        for (int i=0;i<mBookViewModel.getBookPosition();i++){
            bookStart+=(int) (mSceneList.get(i).getDuration()*1000);
        }
        int start = bookStart;
        int audioTime = mBookViewModel.getAudioTime(path);
        int end = start + audioTime;

        if (audioTime > mSceneList.get(mBookViewModel.getBookPosition()).getDuration() * 1000) {
            mBookViewModel.updateDuration(false, audioTime / 1000f, mBookViewModel.getBookPosition());
        }
        Music bgMusic = VirtualVideo.createMusic(path);
        bgMusic.setMixFactor(100);
        // The sound copies the first music entry when there is one, then takes the word id; an
        // earlier dubbing with that id is deleted, so each word keeps one dubbing.
        SoundInfo soundInfo = mDataHandler.getMusicInfoList().size() > 0 ? mDataHandler.getMusicInfoList().get(0).copy() : new SoundInfo();

        soundInfo.setId(wordId);
        soundInfo.setPath(path);
        soundInfo.setStart(start);
        soundInfo.setEnd(end);
        soundInfo.setMusic(bgMusic);
        soundInfo.updateTTS(item);
        SoundInfo bgMusicInfo = mDataHandler.find(wordId);
        if (bgMusicInfo != null) {
            mDataHandler.deleteSound(bgMusicInfo);
        }
        mDataHandler.getSoundInfoList().add(soundInfo);
        onRefresh();
        showTurnPage(0,true);
        showModifyPage();
        onSure(false);
    }

    private void onClipMusic(CropMusicView.UpListener upListener, int wordId, TTSItem item) {
        // The confirm button adds the uncropped audio until a crop succeeds. The minimum length is
        // 3 s for audio over 3000 ms, else 0.1 s; it is set as a static on ClipMusicDialog, which
        // upListener also reads.
        clipMusicPath = TTSAudio.getPath();
        clipMusicDialog = new ClipMusicDialog(BookVideoActivity.this, upListener);
        int musicDuration = TTSAudio.getDuration();
        Log.e(TAG, "onClipMusic: " + musicDuration);
        float duration = Utils.ms2s(musicDuration);
        if (musicDuration > 3000) {
            ClipMusicDialog.setMin(3f);
        } else {
            ClipMusicDialog.setMin(0.1f);
        }
        clipMusicDialog.setMax(duration);
        clipMusicDialog.setMusicTime(Utils.ms2s(musicDuration));
        clipMusicDialog.setOnButtonClickChangeListener(new ClipMusicDialog.OnButtonClickChangeListener() {
            @Override
            public void onClickSure() {
                releaseVoicePlayer();
                if (!TextUtils.isEmpty(clipMusicPath)) {
                    onAddTxtToAudio(wordId, clipMusicPath, item);
                }
            }

            @Override
            public void onClose() {
                releaseVoicePlayer();
            }
        });
        clipMusicDialog.show();
        WindowManager.LayoutParams layoutParams = clipMusicDialog.getWindow().getAttributes();
        layoutParams.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        clipMusicDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * lengthFraction scales the selected length and startFraction the start point. Example:
     * 6000 ms audio with length 0.5 and start 0.25 crops 1.5 s to 4.5 s.
     */
    private final CropMusicView.UpListener upListener = new CropMusicView.UpListener() {
        @Override
        public void onUp(float lengthFraction, float startFraction) {
            releaseVoicePlayer();
            // Selected length in seconds; the expression passed to setMusicTime works out to that
            // same value, e.g. 3 gives 3000/100/10 = 3.
            float seekTemp = Utils.ms2s(TTSAudio.getDuration()) * lengthFraction;
            clipMusicDialog.setMusicTime((seekTemp * 1000) / 100 / 10);
            if (seekTemp < ClipMusicDialog.min) {
                Toast.makeText(BookVideoActivity.this, getString(R.string.duikouxing_min3, ClipMusicDialog.min), Toast.LENGTH_SHORT).show();
            } else {
                // The start is in seconds, so the crop spans startTime to startTime plus the
                // selected length.
                float startTime = TTSAudio.getDuration() * startFraction / 1000f;
                clipMusicPath = PathUtils.getTempFileNameForSdcard("audio_crop", "mp3");
                LoadingDialog dialog = new LoadingDialog(BookVideoActivity.this);
                dialog.setText(getString(R.string.vemultitrack_book_trim_music));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                cropMusic(TTSAudio.getPath(), clipMusicPath, startTime, startTime + seekTemp, new ExportListener() {
                    @Override
                    public void onExportStart() {
                    }

                    @Override
                    public boolean onExporting(int progress, int total) {
                        return true;
                    }

                    @Override
                    public void onExportEnd(int resultCode, int supportEncode, String msg) {
                        // On failure clipMusicPath is cleared, so a later confirm adds nothing
                        // until a crop succeeds.
                        if (resultCode != VirtualVideo.RESULT_SUCCESS || !new File(clipMusicPath).exists()) {
                            clipMusicPath = null;
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(BookVideoActivity.this, "播放异常，请重新操作", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The cropped clip plays as soon as it is prepared; the loading dialog
                        // closes after one second whether or not playback has begun.
                        peopleVoicePlayer = new MediaPlayer();
                        try {
                            peopleVoicePlayer.setDataSource(clipMusicPath);
                            peopleVoicePlayer.setOnPreparedListener(MediaPlayer::start);
                            peopleVoicePlayer.prepareAsync();
                            new Handler().postDelayed(() -> {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }, 1000);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(BookVideoActivity.this, "播放异常，请重新操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    private void cropMusic(String input, String output, float startTime, float endTime, ExportListener exportListener) {
        mBookViewModel.cropMusic(BookVideoActivity.this, input, output, startTime, endTime, exportListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the music panel's "extract from a video": the picked video (100), its extracted sound (101)
        if ((requestCode == 100 || requestCode == 101) && mMusicFragment != null) {
            mMusicFragment.onActivityResult(requestCode, resultCode, data);
        }
        // Request 201 returns a chosen audio file in the filepath extra; it becomes the pending
        // replacement and its path is shown in the panel.
        if (resultCode == RESULT_OK && requestCode == 201) {
            musicBackgroundFragment.setAddMusicVG(false);
            bgMusicPath = data.getStringExtra("filepath");
            musicBackgroundFragment.setPathInfoVG(true);
            musicBackgroundFragment.setPathInfo(bgMusicPath);
        }
    }
    /**
     * Unregisters itself on the first msg_export broadcast, so one broadcast starts one export.
     * The watermark shows only if the broadcast allows it (true when the extra is missing) and the
     * export config enables it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                boolean freeMode = intent.getBooleanExtra("msg_export_watermark", true);
                LocalBroadcastManager.getInstance(BookVideoActivity.this).unregisterReceiver(mReceiver);
                VideoConfig videoConfig = getVideoConfig();
                ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                exportVideo(freeMode&&exportConfig.isWatermark(), videoConfig);
            }
        }
    };

    /**
     * Seeks one second into the selected page, then replaces its first media with the new file at
     * the page's current duration. The old path goes to initSrcBG. If the media cannot be created,
     * the error is printed and nothing is refreshed.
     */
    private void setBookBg(String result) {
        float pageStart=0;
        for (int i=0;i<mBookViewModel.getBookPosition();i++){
            pageStart+=mSceneList.get(i).getDuration();
        }
        onSeekTo((int) (pageStart*1000+1000),false);
        if (mVirtualVideoView.isPlaying()) {
            onVideoPause();
        }

        try {
            Scene scene = mSceneList.get(mBookViewModel.getBookPosition());
            MediaObject mediaObject = scene.getAllMedia().get(0);
            float duration = scene.getDuration();
            MediaObject object = new MediaObject(result);
            object.setIntrinsicDuration(duration);
            scene.getAllMedia().set(0, object);
            mBookViewModel.initSrcBG(scene, mediaObject.getMediaPath());
            ReplaceHelper.freshBindWord(mDataHandler.getWordNewList(), mSceneList);
            onRefresh();
            showTurnPage(mBookViewModel.getBookPosition(),true);
            showModifyPage();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward previews from 500 ms before to 500 ms after the end of page position, then targets
     * the next page. Backward moves to the previous page, reverses its transition and previews
     * across its end. The target is 50 ms into the page, or half the previous page's transition,
     * capped at this page's duration.
     */
    private void turnPage(boolean isBookNextPage,int position){
        Log.e(TAG, "turnPage: "+isBookNextPage+" "+position);
        int seekTime;
        int start;
        int end;
        if (isBookNextPage) {
            int[] times = getIndexTime(position);
            //翻页前预览
            start = times[1] - 500;
            end = times[1]+500;
            position = Math.min(position + 1, mSceneList.size());
        } else {
            position = Math.max(position - 1, 0);
            int[] times = getIndexTime(position);
            //翻页前预览
            start = times[1] - 500;
            end = times[1]+500;
            Transition transition=mSceneList.get(position).getTransition();
            if (transition!=null){
                transition.setReverse(true);
            }
        }
        int[] times = getIndexTime(position);
        Scene scene=mSceneList.get(position);
        seekTime=times[0]+50;

        if (position>0){
            Transition transition=mSceneList.get(position-1).getTransition();
            if (transition!=null){
                // Example: pages of 4 s and 5 s, forward from 0 with a 1 s transition on page 0:
                // preview 3500–4500, page 1 spans 4000–9000, target 4000 + 500 = 4500.
                seekTime=times[0]+Utils.s2ms(Math.min(transition.getDuration()/2f,scene.getDuration()));
            }
        }

        showTurnPage(position,false);
        if (mSceneList.size() > 1) {
            if (isBookNextPage) {
                onPreview(seekTime, start, end);
            } else {
                mSeekTime=seekTime;
                mBegin=start;
                mEnd=end;
                onlyReplaceUpdateScene=false;
                loadVideo();
            }
        }
    }

    /**
     * Takes seconds and sums timeline durations. The first page whose end exceeds the time wins;
     * past the end it returns the last page. Example: pages of 3 and 4: 2.9 gives 0 and 3.0 gives
     * 1.
     */
    private int getIndex(float progress) {
        //从第一段开始累加时长
        float startTime = 0;
        for (int i = 0; i < mSceneList.size(); i++) {
            startTime += mSceneList.get(i).getTimeLineDuation();
            if (startTime > progress) {
                return i;
            }
        }
        return mSceneList.size() - 1;
    }

    /**
     * The index is clamped into the list, and the result is {start, end} in milliseconds. Example:
     * pages of 3, 4 and 5 s: index 1 gives [3000, 7000] and index 9 clamps to 2, giving [7000,
     * 12000]. It needs at least one page.
     */
    private int[] getIndexTime(int index) {
        index = Math.max(0, Math.min(index, mSceneList.size() - 1));
        int startTime = 0;
        for (int i = 0; i < index; i++) {
            startTime += Utils.s2ms(mSceneList.get(i).getDuration());
        }
        return new int[]{startTime, startTime + Utils.s2ms(mSceneList.get(index).getDuration())};
    }

    @Override
    public void showLoading() {
        showLoading(getString(R.string.isloading));
    }

    private com.pelvovik.ui.LoadingDialog mLoadingDialog;

    @Override
    public void showLoading(String message) {
        // One dialog is created lazily and reused; the message is updated even when it is already
        // showing.
        if (mLoadingDialog == null) {
            mLoadingDialog = new com.pelvovik.ui.LoadingDialog.Builder(this).setCancelable(false).setCanceledOnTouchOutside(false).create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(message);
    }

    @Override
    public void hideLoading() {
        // Also closes any loading dialog opened through SysAlertDialog, such as after a permission
        // cancel.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        SysAlertDialog.cancelLoadingDialog();
    }

    /**
     * 切换fragment
     */
    private void changeFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        //隐藏之前的fragment
        if (mCurrentFragment != null) {
            fragmentTransaction.hide(mCurrentFragment);
        }
        //切换fragment显示模式
        if (!fragment.isAdded()) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.add(R.id.ll_menu_fragment, fragment).show(fragment);
        } else {
            fragmentTransaction.show(fragment);
        }
        //提交
        fragmentTransaction.commitAllowingStateLoss();
        mFragmentParent.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        mFragmentParent.startAnimation(animation);
        mFragmentParent.setClickable(true);
        mCurrentFragment = fragment;
    }

    /**
     * 隐藏之前的fragment
     */
    private void hideFragment() {
        // The panel stays visible until the slide-out ends, and only then is the fragment hidden.
        // Preview mode ends, edits are saved and the page overlay returns with its range reloaded
        // at once.
        mDataHandler.setEditMode(0);
        Animation animation = AnimationUtils.loadAnimation(this,  R.anim.slide_out_to_bottom);
        mFragmentParent.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mCurrentFragment != null) {
                    getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
                }
                mCurrentFragment = null;
                mFragmentParent.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setPreview(false);
        mDragHandler.onSave();
        mDragView.setVisibility(View.GONE);
         mDragAllView.setVisibility(View.VISIBLE);
        int[] times = getIndexTime();
        mBookDragHandler.setData(times[0], times[1]);
    }

    /**
     * 导出视频到本地
     *
     * @param showWatermark 显示水印
     */
    private void exportVideo(final boolean showWatermark, VideoConfig videoConfig) {
        // Playback stops first. The cover is rendered from a copy on a worker thread, and
        // ExportHandler refills its own VirtualVideo through addDataSource with isExport true. A
        // cancel clears the flag and rebuilds the preview.
        onVideoStop();
        ExportHandler mExportHandler = new ExportHandler(BookVideoActivity.this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String outPath) {
                ExportHandler.gotoNext(BookVideoActivity.this, outPath);
            }

            @Override
            public void onCancel() {
                isExport=false;
                onToast(getString(R.string.export_canceled));
                onRefresh(true);
            }

            @Override
            public void addData(VirtualVideo video) {
                addDataSource(video, true);
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap cover = null;
            @Override
            public void onBackground() {
                cover = CoverUtils.getBitmap(BookVideoActivity.this, mVirtualVideoView.getVideoWidth(), mVirtualVideoView.getVideoHeight(),
                        virtualVideo -> DataManager.loadPreviewCopy(virtualVideo, mSceneList, mDataHandler, true));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mExportHandler.setBitmap(cover);
                mExportHandler.onExport(showWatermark, videoConfig, false, 0);
            }
        });
    }

    /**
     * Export keeps the preview video's aspect ratio, with its short side, bit rate and frame rate
     * taken from the export config.
     */
    private VideoConfig getVideoConfig() {
        ExportConfiguration mExportConfig = SdkEntry.getSdkService().getExportConfig();
        VideoConfig mVideoConfig = new VideoConfig();
        mVideoConfig.setAspectRatio(mExportConfig.getVideoMinSide(), getPreviewAsp());
        mVideoConfig.setVideoEncodingBitRate(mExportConfig.getVideoBitRateBps());
        mVideoConfig.setVideoFrameRate(mExportConfig.getVideoFrameRate());
        mVideoConfig.setBackgroundColor(Color.BLUE);
        return mVideoConfig;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVirtualVideoView != null) {
            // The player view is refreshed on every resume; before initVideo it is still null and
            // is skipped.
            mVirtualVideoView.refresh();
        }
    }

    /** Stops the dubbing preview player if it plays, and releases it. */
    private void releaseVoicePlayer() {
        if (peopleVoicePlayer != null) {
            if (peopleVoicePlayer.isPlaying()) {
                peopleVoicePlayer.stop();
            }
            peopleVoicePlayer.release();
            peopleVoicePlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.musicfragment).getVisibility() == View.VISIBLE) {
            exitMusicFragment();
            return;
        }
        releaseVoicePlayer();
        if (isNoPreview()) {
            if (mFragmentParent.getVisibility() == View.VISIBLE) {
                boolean result = false;
                if (mCurrentFragment != null) {
                    if (mCurrentFragment.onBackPressed() == 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
                if (result) {
                    return;
                }
                hideFragment();
                if (typeFragment == 1) {
                    typeFragment=0;
                    setBookBg(bgPath);
                    mDragAllView.setCheckedPosition();
                }

            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        // Playback pauses and loading dialogs close when the screen leaves the foreground.
        super.onPause();
        onVideoPause();
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        // Releases player, video, both drag handlers and the analyzer. LocalBroadcastManager
        // ignores unregistering a receiver that was never registered, so this holds when no custom
        // export ran.
        super.onDestroy();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
            mVirtualVideoView = null;
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
        if (mDragHandler!=null) {
            mDragHandler.release();
        }
        if (mBookDragHandler!=null){
            mBookDragHandler.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        releaseVoicePlayer();
        AnalyzerManager.getInstance().release();
    }

    private float getPreviewAsp() {
        // Video width over height; a 1080×1920 video gives 0.5625.
        return mVirtualVideoView.getVideoWidth() * 1.0f / mVirtualVideoView.getVideoHeight();
    }

    /**
     * Ignored until the video has a length. In a preview, reaching mPreviewEnd pauses, restores
     * the mix factors to 100, undoes a reversed transition on the target page with one flagged
     * rebuild, and seeks to the target. onVideoPause ends preview mode first, so that seek does
     * not stop again.
     */
    private void onProgress(int progress) {
        if (mVirtualVideoView.getDuration() <= 0) {
            return;
        }
        if (mIsPreview) {
            if (progress >= mPreviewEnd ) {
                Log.e(TAG, "onProgress: "+progress+" "+mPreviewEnd+" >"+mPreviewTarget);
                onVideoPause();
                mVirtualVideo.setOriginalMixFactor(100);
                mVirtualVideo.setMusicMixFactor(100);
                // getIndex takes seconds, so the target is converted before the page holding it is
                // found.
                int index = getIndex(Utils.ms2s(mPreviewTarget));
                Scene scene=mSceneList.get(index);
                Transition transition=scene.getTransition();
                if (transition!=null&&transition.isReverse()){
                    transition.setReverse(false);
                    onlyReplaceUpdateScene=true;
                    loadVideo();
                }
                onSeekTo(mPreviewTarget,false);
                return;
            }
        }
        notifyPosition(progress);
        // Outside a preview every progress update selects the page under the playhead and reloads
        // its overlay range.
        if (isNoPreview()) {
            showTurnPage(getCurrentIndex(),true);
        }
    }

    /**
     * 跳转指定位置，为毫秒
     *
     * @param progress 进度
     */
    @Override
    public void onSeekTo(int progress,boolean isPauseSeek) {
        Log.e(TAG, "onSeekTo: "+progress);
        if (mVirtualVideoView != null) {
            // The target is capped at the total length before it is converted to seconds. Example:
            // 15000 ms on a 12000 ms video seeks to 12 s, while listeners and the seek bar still
            // get 15000.
            float seekTime = Utils.ms2s(Math.min(progress, getDuration()));
            mVirtualVideoView.seekTo(seekTime);
            onProgress(progress);
            mSeekBar.setProgress((int) (progress * 1.0f / getDuration() * mSeekBar.getMax()));
        }
    }

    /**
     * Position to seek to when a preview ends, in milliseconds.
     */
    private int mPreviewTarget = 0;

    @Override
    public int getCurrentPosition() {
        // 0 once onDestroy has nulled the view.
        return mVirtualVideoView != null ? Utils.s2ms(mVirtualVideoView.getCurrentPosition()) : 0;
    }

    @Override
    public boolean isPlaying() {
        return mVirtualVideoView != null && mVirtualVideoView.isPlaying();
    }

    /**
     * 暂停播放
     */
    @Override
    public void onVideoPause() {
        // Does nothing until both the player view and the view model exist, or after onDestroy.
        // Pausing also ends preview mode, which onProgress relies on.
        if (mVirtualVideoView != null && mBookViewModel != null) {
            mVirtualVideoView.pause();
            mBookViewModel.setPlayState(false);
            notifyPlayPause();
            setPreview(false);
        }
    }


    private void onVideoStop() {
        // Stops rather than pauses; used before export and by the export button.
        mVirtualVideoView.stop();
        mBookViewModel.setPlayState(false);
        notifyPlayPause();
        setPreview(false);
    }

    @Override
    public void onSelectData(int group) {
        //不使用当前方法，保持原有选中类型不变
    }

    @Override
    public void onEditSelectData(int type) {
        //不使用当前方法
    }

    @Override
    public void updateName(int type, String name) {
        //不使用当前方法
    }

    @Override
    public void onTransition(ArrayList<Transition> list) {

    }

    @Override
    public void onSpeed(boolean needRefresh, int[] speedMode) {

    }

    @Override
    public void setAsp(float aspectRatio) {

    }

    @Override
    public void onSure(boolean showWord) {
        //关闭fragment，不显示文字或者显示文字
        hideFragment();
        mDragAllView.setCheckedPosition();
    }

    @Override
    public boolean isCanAdd(int type) {
        return true;
    }

    @Override
    public void onRefresh(boolean needRefresh) {
        onRefresh();
    }

    /**
     * The data handler reaches the player, video, scenes and container through this; its seek and
     * refresh requests go to the activity's own methods.
     */
    private final EditDataHandler.OnChangeDataListener mOnChangeDataListener = new EditDataHandler.OnChangeDataListener() {

        @Override
        public VirtualVideoView getEditor() {
            return mVirtualVideoView;
        }

        @Override
        public VirtualVideo getEditorVideo() {
            return mVirtualVideo;

        }

        @Override
        public List<Scene> getSceneList() {
            return mSceneList;
        }

        @Override
        public void onFreshCover() {

        }

        @Override
        public void setSceneList(ArrayList<Scene> list) {

        }

        @Override
        public FrameLayout getContainer() {
            return mLlContainer;
        }

        @Override
        public void onChange(boolean freshDraft) {

        }

        @Override
        public void updateDate(TimeDataInfo info, int transitionIndex) {

        }

        @Override
        public void onSeekTo(int time, boolean fromUser) {
            BookVideoActivity.this.onSeekTo(time,fromUser);
        }

        @Override
        public void onRefresh(boolean isFromPause) {
            // The flag is dropped; every request does a full rebuild at the current position.
            BookVideoActivity.this.onRefresh();
        }

        @Override
        public int getCurrentTime() {
            return Utils.s2ms(mVirtualVideoView.getCurrentPosition());
        }

        @Override
        public boolean isMenuShow() {
            return false;
        }

        @Override
        public void setAsp(float aspectRatio) {

        }

        @Override
        public void pipInvalidate() {

        }

        @Override
        public void onSelectData(int type) {

        }

        @Override
        public void onUndoReduction(int type, boolean result) {

        }
    };
    /**
     * Set only when a preview ends on a page with a reversed transition; the next prepare just
     * clears it and skips the usual post-build steps.
     */
    private boolean onlyReplaceUpdateScene=false;


    @Override
    public void addMedia(String path) {
        //不使用当前方法

    }


    @Override
    public void onEffect(ExtEffectInfo info, String effectId, int group) {
        //不使用当前方法
    }

    @Override
    public boolean onFreeze(EffectInfo info, String soundName, boolean isHsv) {
        //不使用当前方法
        return false;
    }

    @Override
    public  void onOriginalMixFactor() {

    }

    @Override
    public void onPickupColor(boolean enable) {
        //不使用当前方法

    }

    @Override
    public int getTransitionIndex() {
        //不使用当前方法
        return 0;
    }

    @Override
    public void enabledHsvTime(boolean isHsv) {
        //不使用当前方法
    }

    @Override
    public void changeTheme() {
        //不使用当前方法
    }

    @Override
    protected void onPermissionsSuccess() {

    }

    @Override
    public void freshDataGroup() {
        //不使用当前方法
    }

    @Override
    public boolean isBind() {
        return true;
    }

    @Override
    public ImageView getGraffitiView() {
        //不使用当前方法
        return null;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return mDataHandler;
    }

    @Override
    public VirtualVideoView getEditor() {
        return mVirtualVideoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return mVirtualVideo;
    }

    @Override
    public List<Scene> getSceneList() {
        return mSceneList;
    }

    @Override
    public FrameLayout getContainer() {
        return mLlContainer;
    }

    @Override
    public Scene getCurrentScene() {
        return mSceneList.get(getCurrentIndex());
    }

    @Override
    public List<CollageInfo> getCollageList() {
        return mDataHandler.getCollageList();
    }

    @Override
    public int getCurrentIndex() {
        return getIndex(Utils.ms2s(getCurrentPosition()));
    }

    @Override
    public int getSceneNum() {
        return mSceneList.size();
    }

    @Override
    public int getDuration() {
        return Utils.s2ms(mVirtualVideoView.getDuration());
    }

    @Override
    public int[] getIndexTime() {
        if (mBookViewModel.getBookPosition()>=0){
            return getIndexTime(mBookViewModel.getBookPosition());
        }
        return getIndexTime(getCurrentIndex());
    }

    @Override
    public boolean isNoPreview() {
        return !mIsPreview;
    }
    /**
     * True while a page-turn preview plays; most input handlers check it and return early.
     */
    private boolean mIsPreview = false;
    /**
     * Absolute end time of the preview in milliseconds, not its length.
     */
    private int mPreviewEnd = 0;

    /**
     * A preview plays from start to end muted and then seeks to time. mPreviewEnd is an
     * absolute end time, not a length. onProgress stops the preview and restores the mix factors.
     */
    @Override
    public void onPreview(int time, int start, int end) {
        // Example: a forward turn calls this with target 4500, start 3500 and end 4500; 3500–4500
        // plays muted and then the player seeks to 4500.
        Log.e(TAG, "onPreview: "+time+" "+start+"<"+">"+end);
        onVideoPause();
        mPreviewTarget = time;
        mPreviewEnd = end;
        setPreview(true);
        mVirtualVideo.setOriginalMixFactor(0);
        mVirtualVideo.setMusicMixFactor(0);
        onSeekTo(start,false);
        onVideoStart();
    }

    /**
     * The single-item drag handler is told as well.
     */
    private void setPreview(boolean preview) {
        mIsPreview = preview;
        mDragHandler.onPreview(preview);
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        if (mPositionListenerList != null) {
            mPositionListenerList.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if (mPositionListenerList != null) {
            mPositionListenerList.remove(listener.hashCode());
        }
    }

    @Override
    public void onVideoStart() {
        mVirtualVideoView.start();
        mBookViewModel.setPlayState(true);
    }

    /**
     * 进度改变 通知调用方
     */
    private void notifyPosition(int progress) {
        // Iterates in key (hashCode) order, so the notification order does not follow the order of
        // registration.
        if (mPositionListenerList == null) return;
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            mPositionListenerList.valueAt(i).onGetPosition(progress);
        }
    }

    /**
     * Only PreviewListener instances get prepare, play-pause and completion calls; plain position
     * listeners get positions only.
     */
    private void notifyPrepared() {
        // 通知视频准备完成
        if (mPositionListenerList == null) return;
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener previewPositionListener = mPositionListenerList.valueAt(i);
            if (previewPositionListener instanceof PreviewListener) {
                ((PreviewListener) previewPositionListener).onPrepared();
            }
        }
    }

    private void notifyPlayPause() {
        if (mPositionListenerList == null) return;
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener previewPositionListener = mPositionListenerList.valueAt(i);
            if (previewPositionListener instanceof PreviewListener) {
                ((PreviewListener) previewPositionListener).onPlayPause(isPlaying());
            }
        }
    }

    private void notifyCompletion() {
        if (mPositionListenerList == null) return;
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener previewPositionListener = mPositionListenerList.valueAt(i);
            if (previewPositionListener instanceof PreviewListener) {
                ((PreviewListener) previewPositionListener).onCompletion();
            }
        }
    }

}
