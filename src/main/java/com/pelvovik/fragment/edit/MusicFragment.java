/*
 * Lets the user pick a background track for an edit, either from an online category grid or from
 * audio on the device, and turns the choice into a SoundInfo placed on the timeline. SortModel
 * fetches the online categories into a grid, and tapping one opens a CloudSoundFragment in the
 * ll_fragment container, whose selection comes back through addMusic. Local audio comes from a
 * device scan that runs after the permission helper, from the system document picker, or from an
 * extract flow handled in onActivityResult. Every path ends in addMusic, which trims the clip
 * against the host's playhead and video length when a VideoHandlerListener is set, and otherwise
 * hands the result to OnMusicListener. onCreateView must build the views before init runs, so it
 * calls initView, then onLocalMusic, then init.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.pelvovik.R;
import com.pelvovik.adapter.MusicSortAdapter;
import com.pelvovik.adapter.SoundAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.CloudAuthorizationInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AudioUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.utils.helper.MusicPermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds two panes, the online category grid and the local list, switched by the two tab labels so
 * that only one shows at a time; back navigation and a finished selection both return to the
 * online pane.
 */
public class MusicFragment extends BaseFragment {

    /**
     * Argument keys for the category and data addresses handed to SortModel; when either is empty,
     * init skips loading and hides the grid.
     */
    private static final String TYPE_URL = "type";
    private static final String DATA_URL = "data";

    /**
     * 是否直接进入本地音乐
     */
    private static final String PARAM_LOCAL_VIDEO = "_local_video";
    /**
     * When true in the arguments, onAttach drops the host-activity listener so that results go to
     * OnMusicListener instead.
     */
    private static final String ENABLE_CALLBACK = "enableCallback";

    private RecyclerView mRvSortSound;
    private RecyclerView mRvLocalMusic;
    private SoundAdapter mSoundAdapter;
    private MusicSortAdapter mSortAdapter;
    private AppBarLayout mAppBarLayout;
    private TextView mTvName;
    private TextView mSelectedMusic;
    private TextView mLocalMusic;
    private CustomLoadingView mLoadingView;
    private SortModel mSortModel;
    /**
     * Category list shared by the SortModel callback and the grid adapter; onSort clears and
     * refills it on each load.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private String mDataUrl;
    private String mTypeUrl;

    private FragmentTransaction mFragmentTransaction;
    /**
     * Id of the first category the user opened; later taps keep it, and the loading view is hidden
     * only when the child fragment reports this id.
     */
    String targetSortId = null;

    /**
     * Delegates with enableCallback false, so the host activity stays the listener if it
     * implements VideoHandlerListener.
     */
    @SuppressWarnings("unused")
    public static MusicFragment newInstance(String typeUrl, String dataUrl, CloudAuthorizationInfo authorizationInfo) {

        return newInstance(typeUrl, dataUrl, authorizationInfo, false);
    }

    @SuppressWarnings("unused")
    public static MusicFragment newInstance(String typeUrl, String dataUrl, CloudAuthorizationInfo authorizationInfo, boolean enableCallback) {

        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_URL, typeUrl);
        bundle.putString(DATA_URL, dataUrl);
        bundle.putBoolean(ENABLE_CALLBACK, enableCallback);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also records whether the fragment should open straight on the local pane, read back in
     * onAttach into mOpenLocalMusic.
     */
    @SuppressWarnings("unused")
    public static MusicFragment newInstance(String typeUrl, String dataUrl, boolean isLocalMusic, boolean enableCallback) {

        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_URL, typeUrl);
        bundle.putString(DATA_URL, dataUrl);

        bundle.putBoolean(PARAM_LOCAL_VIDEO, isLocalMusic);

        bundle.putBoolean(ENABLE_CALLBACK, enableCallback);
        fragment.setArguments(bundle);
        return fragment;
    }

    private VideoHandlerListener mListener;

    /**
     * Sets the timeline host; onAttach can still replace it with the context, or clear it when
     * enableCallback is set.
     */
    @SuppressWarnings("unused")
    public void setListener(VideoHandlerListener listener) {

        this.mListener = listener;
    }


    /**
     * Arguments are read here, before onCreateView, so the addresses and mOpenLocalMusic are ready
     * when the views are built. The context becomes the listener only if it implements
     * VideoHandlerListener, and enableCallback then clears it, which routes results to
     * OnMusicListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);
        if ( context instanceof VideoHandlerListener) {

            mListener = (VideoHandlerListener) context;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {

            mTypeUrl = arguments.getString(TYPE_URL);
            mDataUrl = arguments.getString(DATA_URL);
            mOpenLocalMusic = arguments.getBoolean(PARAM_LOCAL_VIDEO);
            boolean enableCallback = arguments.getBoolean(ENABLE_CALLBACK);
            if (enableCallback){

                mListener = null;
            }
        }
    }

    private TextView mExtract;
    private TextView mImportFromFile;

    private boolean isPad = false;
    // 是否本地音乐
    private boolean mOpenLocalMusic = false;

    private MusicPermissionHelper mPermissionHelper;

    private ActivityResultLauncher<SAFRequst> mMusicContracts;
    private LinearLayout mLlLocal;

    private ArrayList<WebMusicInfo> mLocalMusicList = new ArrayList<>();

    /**
     * Fallback receiver that addMusic and onBackPressed use whenever no VideoHandlerListener is
     * set.
     */
    public interface OnMusicListener{

        // 添加音乐
        void onAddMusic(SoundInfo soundInfo);

        // 取消音乐编辑
        void onCancel();
    }

    private OnMusicListener mMusicListener;

    public void setMusicListener(OnMusicListener listener){

        mMusicListener = listener;
    }

    /**
     * Picks the pad or phone layout from the SDK UI config and keeps the answer in isPad, which
     * later decides whether addMusic selects the new item.
     */
    @Nullable
    @Override
    public View onCreateView(
            @NonNull
                    LayoutInflater inflater,
            @Nullable
                    ViewGroup container,
            @Nullable
                    Bundle savedInstanceState) {

        if (( isPad = SdkEntry.getSdkService().getUIConfig().isPad())) {

            mRoot = inflater.inflate(R.layout.fragment_edit_pad_music, container, false);
        } else {

            mRoot = inflater.inflate(R.layout.fragment_edit_music, container, false);
        }

        // The helper is given scanLoadMusic as its callback and needs requireActivity, so it is
        // built only once the fragment is attached.
        mPermissionHelper = new MusicPermissionHelper(requireActivity(), this,
                this::scanLoadMusic);

        // Order matters: initView sets up the tabs and the loading view, onLocalMusic binds the
        // local views and registers the picker launcher, and init reads mLlLocal, so init must
        // come last. Registering the launcher here keeps it before the fragment is started, as
        // registerForActivityResult requires.
        initView();
        onLocalMusic();

        init();

        // Opening directly on the local pane always asks for permission, whereas onLocalAudio asks
        // only while the list is empty.
        if (mOpenLocalMusic){

            mPermissionHelper.checkPermission();

            mSelectedMusic.setSelected(false);
            mLocalMusic.setSelected(true);
            mRvLocalMusic.setVisibility(View.VISIBLE);
            mRvSortSound.setVisibility(View.GONE);
            mLlLocal.setVisibility(View.VISIBLE);
            mTvName.setText(getResources().getText(R.string.local_music));
            mTvTitle.setText(getResources().getText(R.string.local_music));
        }

        return mRoot;
    }

    /**
     * Switches to the local pane; the permission check, and the scan behind it, runs only when
     * nothing has loaded yet, so returning to the tab keeps the earlier list.
     */
    private void onLocalAudio() {

        if (mLocalMusicList == null || mLocalMusicList.size() == 0){

            mPermissionHelper.checkPermission();
        }

        mSelectedMusic.setSelected(false);
        mLocalMusic.setSelected(true);
        mRvLocalMusic.setVisibility(View.VISIBLE);
        mRvSortSound.setVisibility(View.GONE);
        mLlLocal.setVisibility(View.VISIBLE);
        mTvName.setText(getResources().getText(R.string.local_music));
        mTvTitle.setText(getResources().getText(R.string.local_music));
    }

    /**
     * Builds the category grid with two columns (1 + 1) and starts the remote load only when both
     * addresses are present.
     */
    private void init() {

        if (getActivity() == null)
            return;
        mRvSortSound.setLayoutManager(new GridLayoutManager(getContext(), 1 + 1, GridLayoutManager.VERTICAL, false));
        mSortAdapter = new MusicSortAdapter(Glide.with(this), getContext());
        mSortAdapter.setOnItemClickListener((position, data) -> onOnlineMusic((ISortApi) data));
        mRvSortSound.setAdapter(mSortAdapter);

        // With an address missing there is nothing to load, so the grid and the local bar are
        // hidden and the adapter gets an empty list.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {

            if (mLoadingView != null)
                mLoadingView.setVisibility(View.GONE);
            mRvSortSound.setVisibility(View.GONE);
            mLlLocal.setVisibility(View.GONE);
            mISortApis.clear();
            mSortAdapter.addAll(mISortApis, 0);
        } else {

            mSortModel = new SortModel(getContext(), mTypeUrl, mDataUrl, "cloud_music", new SortModel.SortCallBack() {

                @Override
                public void onFailed(String msg) {
                    // A network failure is treated as an empty result: the loader is hidden and
                    // onSort(null) runs, which ends in onFailed with the data_null message shown
                    // in the loading view. Any other message is shown in the loader, whose retry
                    // calls getApiSort again.
                    if (mContext.getString(R.string.please_check_network).equals(msg)) {
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        mRvSortSound.setVisibility(View.GONE);
                        onSort(null);
                    } else {

                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.loadError(msg);
                        }
                    }
                }

                @Override
                public void onSort(ArrayList<ISortApi> data) {

                    // Example: a null or empty list leaves mISortApis empty, so the adapter gets
                    // zero items and num 0 reports data_null through onFailed.
                    mISortApis.clear();
                    if (data != null && data.size() > 0) {

                        mISortApis.addAll(data);
                    }

                    mSortAdapter.addAll(mISortApis, 1);
                    int num = mISortApis.size();
                    if (num <= 0){

                        onFailed(getString(R.string.data_null));
                    }

                }
            });
            //全部配乐
            mSortModel.getApiSort();
        }
    }

    /**
     * Binds the header, tabs and loading view. mRvLocalMusic and mLlLocal are bound later in
     * onLocalMusic, which works because they are read only inside click handlers that run after
     * onCreateView returns.
     */
    private void initView() {

        mRvSortSound = $(R.id.rv_sort_sound);
        mAppBarLayout = $(R.id.app_bar);
        mTvName = $(R.id.tv_name);
        mTvTitle = $(R.id.tvTitle);

        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {

            // The small title appears once the app bar offset reaches or passes the bottom of
            // the name view, that is, when it has scrolled fully past it.
            if (Math.abs(verticalOffset) >= mTvName.getHeight() + mTvName.getY()) {
                $(R.id.tvTitle).setVisibility(View.VISIBLE);
            } else {
                $(R.id.tvTitle).setVisibility(View.GONE);
            }
        });

        mSelectedMusic = $(R.id.tv_selected_music);
        mLocalMusic = $(R.id.tv_local_music);
        mLoadingView = $(R.id.loading);
        mSelectedMusic.setSelected(true);
        // The selected-music tab brings back the online grid and restores the header text.
        mSelectedMusic.setOnClickListener(v -> {

            mSelectedMusic.setSelected(true);
            mLocalMusic.setSelected(false);

            mRvLocalMusic.setVisibility(View.GONE);
            mRvSortSound.setVisibility(View.VISIBLE);
            mLlLocal.setVisibility(View.GONE);
            mTvName.setText(getResources().getText(R.string.vemultitrack_selected_music));
            mTvTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
        });
        mLocalMusic.setOnClickListener(v -> onLocalAudio());

        //加载异常自定义 View
        if (mLoadingView != null) {

            // Retry returns true only once a SortModel exists, that is, after init found both
            // addresses.
            mLoadingView.setHideCancel(true);
            mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {

                @Override
                public boolean reloadLoading() {

                    if (null != mSortModel) {
                        //全部配乐
                        mSortModel.getApiSort();
                        return true;
                    }
                    return false;
                }

                @Override
                public void onCancel() {

                    onBackPressed();
                }
            });
        }

        // A single transaction is opened here and committed by onOnlineMusic when the child
        // fragment is first created.
        mFragmentTransaction = getChildFragmentManager().beginTransaction();
        // Cancel pauses local playback in the sound adapter before leaving.
        $(R.id.tvCancel).setOnClickListener(v -> {

            mSoundAdapter.onPause();
            onBackPressed();
        });
    }

    private TextView mTvTitle;

    /**
     * Collects only the read permissions not yet granted: audio and video media on API 33+ when
     * the app also targets 33+, external storage from API 23 to 32, and nothing below API 23.
     */
    private List<String> loadPermission() {

        List<String> mPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                mPermissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            }

            if (getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

                mPermissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                mPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        return mPermissions;
    }


    /**
     * Turns the chosen clip into a timeline SoundInfo, then resets the panes and closes the
     * picker.
     */
    private void addMusic(AudioMusicInfo musicInfo) {
        if (musicInfo != null) {
            // Without mListener, progress stays 0 and duration is the cut end in the source.
            int progress = 0;
            int duration = musicInfo.getEnd();
            // With a host, the clip starts at the playhead and is cut so that it does not run past
            // the video. Example: playhead 2000, start 1000, end 6000, video 4000: end = 2000 +
            // 5000 = 7000, capped to 4000, length 2000, so trimEnd = 3000 and the timeline span
            // runs from 2000 to 4000.
            if (mListener != null) {
                progress = mListener.getCurrentPosition();
                duration = mListener.getDuration();
                // 截断到视频总时长
                int end = progress + (musicInfo.getEnd() - musicInfo.getStart());
                end = Math.min(end, duration);
                duration = end - progress;
                // Adding start back turns duration into an end point in the source rather than a
                // length, which is what setTrimEnd below expects.
                duration += musicInfo.getStart();
            }
            String name = musicInfo.getName();

            SoundInfo soundInfo = new SoundInfo();
            soundInfo.setName(name);
            soundInfo.setTrimStart(musicInfo.getStart());

            soundInfo.setTrimEnd(duration);
            soundInfo.setStart(progress);
            soundInfo.setEnd(progress + soundInfo.getTrimEnd() - soundInfo.getTrimStart());
            // Each added sound gets a fresh random id, which the phone layout then passes to
            // onSelectData to select it.
            soundInfo.setId(Utils.getRandomId());

            soundInfo.setPath(musicInfo.getPath());

            if (mListener != null) {
                mListener.getParamHandler().addMusic(soundInfo, true);

                // 是否平板显示
                if (!isPad){

                    mListener.onSelectData(soundInfo.getId());
                }
            } else {

                if (mMusicListener != null){

                    mMusicListener.onAddMusic(soundInfo);
                }
            }
        }

        // Whatever the source, the local pane gives way to the online grid and the child container
        // is hidden, so the next opening starts on the default tab.
        if (mRvLocalMusic.getVisibility() == View.VISIBLE) {
            mSelectedMusic.setSelected(true);
            mLocalMusic.setSelected(false);
            mTvName.setText(getResources().getText(R.string.vemultitrack_selected_music));
            mTvTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));
            mRvLocalMusic.setVisibility(View.GONE);
            mLlLocal.setVisibility(View.GONE);
            mRvSortSound.setVisibility(View.VISIBLE);
        }

        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            $(R.id.ll_fragment).setVisibility(View.GONE);
        }

        // Closes the picker with onSure(false) for the host, otherwise with onCancel on the
        // fallback listener; this runs even when musicInfo was null.
        if (mListener != null){

            mListener.onSure(false);
        } else {

            if (mMusicListener != null){

                mMusicListener.onCancel();
            }
        }
    }

    /**
     * Back first hides an open category list and returns -2 without closing. Otherwise it leaves
     * the local pane if it is shown and returns -1 after notifying a listener, or defers to the
     * base class when neither listener is set.
     */
    @Override
    public int onBackPressed() {

        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {

            $(R.id.ll_fragment).setVisibility(View.GONE);
            return -2;
        } else if (mRvLocalMusic.getVisibility() == View.VISIBLE) {

            mSelectedMusic.setSelected(true);
            mLocalMusic.setSelected(false);
            mTvName.setText(getResources().getText(R.string.vemultitrack_selected_music));
            mTvTitle.setText(getResources().getText(R.string.vemultitrack_selected_music));

            mRvLocalMusic.setVisibility(View.GONE);
            mLlLocal.setVisibility(View.GONE);
            mRvSortSound.setVisibility(View.VISIBLE);
        }

        if (mListener != null){

            mListener.onSure(false);
            return -1;
        } else {

            if (mMusicListener != null){

                mMusicListener.onCancel();
                return -1;
            }
        }

        return super.onBackPressed();
    }

    /**
     * Releases the category loader, which exists only if init started a load.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mSortModel != null) {

            mSortModel.recycle();
        }
    }

    /**
     * Replaces the local list with a fresh device scan; clear runs on the old list before the list
     * from AudioUtils takes its place.
     */
    private void scanLoadMusic() {

        mLocalMusicList.clear();
        mLocalMusicList = AudioUtils.getAllSongs(mContext);
        mSoundAdapter.addStyles(mLocalMusicList);
    }

    private void onLocalMusic() {

        // The picker result carries the granted flags; only the read and write bits are kept and
        // made persistable so the Uri stays readable later. Only the first returned Uri is used.
        mMusicContracts = registerForActivityResult(new SAFContract(), res -> {

            Context context = getContext();
            if (res == null || context == null){

                return;
            }

            Uri uri = res.getUriList().get(0);
            try {

                // 获得的读写权限
                int pers = res.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // 持久化Uri权限
                context.getContentResolver().takePersistableUriPermission(uri,pers);
                // 根据Uri获取SD卡路径
                String path = UriUtils.getAbsolutePath(context, uri);
                // A resolved path that exists on disk is used directly; otherwise, or if taking
                // the permission throws, the content-Uri lookup below is tried.
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)){

                    onSelect(path);
                } else {

                    fixPath(uri);
                }
            } catch (Exception e){

                Log.e(TAG,"onCreate: " + e.getMessage());
                fixPath(uri);
            }
        });
        mLlLocal = $(R.id.ll_local);
        mExtract = $(R.id.tv_extract);
        mImportFromFile = $(R.id.tv_import_from_file);
        mRvLocalMusic = $(R.id.rv_local_music);

        // Starts the extract flow with request code 100, which onActivityResult handles.
        mExtract.setOnClickListener(v -> SdkEntry.extractMusic(mContext, 100));
        // 导入音乐
        mImportFromFile.setOnClickListener(v -> clickSAF());

        mRvLocalMusic.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        mSoundAdapter = new SoundAdapter(mContext, Glide.with(this));
        mRvLocalMusic.setAdapter(mSoundAdapter);
        // A max of -1 from the adapter means there is no trim limit, so the whole track duration
        // goes where max would otherwise go.
        mSoundAdapter.setOnItemClickListener((position, data) -> {

            WebMusicInfo musicInfo = (WebMusicInfo) data;
            if (mSoundAdapter.getMax() == -1){ // 没有截取限制，使用整首时长
                addMusic(new AudioMusicInfo(musicInfo.getLocalPath(),
                        musicInfo.getMusicName(), mSoundAdapter.getMin(),
                        (int)musicInfo.getDuration(),(int)musicInfo.getDuration()));
            } else {

                addMusic(new AudioMusicInfo(musicInfo.getLocalPath(),
                        musicInfo.getMusicName(), mSoundAdapter.getMin(),
                        mSoundAdapter.getMax(),(int)musicInfo.getDuration()));
            }
        });
    }

    /**
     * Launches the system document picker filtered to audio MIME types; a null launcher means
     * onLocalMusic has not run.
     */
    private void clickSAF() {

        // 系统文件选择器
        if (mMusicContracts != null){

            mMusicContracts.launch(new SAFRequst(new String[]{"audio/*"}, false));
        }
    }

    /**
     * Second attempt to map a content Uri to a file path; an empty result shows a parsing-error
     * toast and adds nothing.
     */
    private void fixPath(Uri uri){

        String path = UriUtils.getFilePathFromContentUri(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(path)){

            onSelect(path);
        } else {

            Toast.makeText(getContext(),getString(R.string.vecamera_error_parsing),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps a file path as a clip from 0 to the duration taken from SoundInfo through Utils.s2ms,
     * named after the file.
     */
    private void onSelect(String path){

        SoundInfo musicInfo = new SoundInfo();
        musicInfo.setPath(path);
        File file = new File(path);
        int duration = Utils.s2ms(musicInfo.getDuration());
        addMusic(new AudioMusicInfo(path,
                file.getName(), 0,
                duration, duration));
    }

    /**
     * The CloudSoundFragment is created and committed only on the first tap; later taps reuse it,
     * point it at the new category id and refresh its name and listeners.
     */
    private void onOnlineMusic(ISortApi sortApi) {

        if (mCloudSoundFragment == null) {

            mCloudSoundFragment = new CloudSoundFragment();
            mFragmentTransaction.replace(R.id.ll_fragment, mCloudSoundFragment);
            mFragmentTransaction.commitAllowingStateLoss();
        }

        if (targetSortId == null) {

            targetSortId = sortApi.getId();
        }
        mCloudSoundFragment.setSound(sortApi.getId(), mDataUrl, "cloud_music");
        mCloudSoundFragment.setTypeName(sortApi.getName());
        mCloudSoundFragment.setListener(new OnSelectionListener() {

            @Override
            public void onCancel() {

                $(R.id.ll_fragment).setVisibility(View.GONE);
            }

            @Override
            public void onSelection(AudioMusicInfo musicInfo) {
                addMusic(musicInfo);
            }
        });
        // This second listener receives a loaded category id; the loader is hidden only when that
        // id matches targetSortId.
        mCloudSoundFragment.setListener(id -> {

            if (TextUtils.equals(id, targetSortId)) {

                if (mLoadingView != null)
                    mLoadingView.setVisibility(View.GONE);
            }
        });
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    private CloudSoundFragment mCloudSoundFragment;

    /**
     * Request 100 returns from the extract launch with a list of picked items, and the first is
     * sent to ExtractAudioActivity under request 101, started from the host activity. Request 101
     * returns the extracted file path, which is added from 0 to its duration in the same way as
     * onSelect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {

                ArrayList<String> albumRefList = data.getStringArrayListExtra("album_result");
                if (albumRefList.size() > 0) {

                    String path = albumRefList.get(0);
                    Intent extractIntent = new Intent(mContext, ExtractAudioActivity.class);
                    extractIntent.putExtra("album_result", path);
                    ((Activity) mContext).startActivityForResult(extractIntent, 101);
                }
            }
        } else if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {

                String path = data.getStringExtra("album_result");
                SoundInfo musicInfo = new SoundInfo();
                musicInfo.setPath(path);
                File file = new File(path);
                int duration = Utils.s2ms(musicInfo.getDuration());
                addMusic(new AudioMusicInfo(path,
                        file.getName(), 0,
                        duration, duration));
            }
        }
    }
}
