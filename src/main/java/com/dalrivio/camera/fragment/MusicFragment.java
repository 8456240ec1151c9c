/*
 * Music picker with two tabs: an online tab and a local tab. The online tab shows a two-column
 * grid of cloud categories that SortModel loads from the type and data URLs. The local tab lists
 * songs from a device scan that runs after the permission check, and it can also import a file
 * through the system document picker. Tapping a category opens a CloudSoundFragment in the
 * ll_fragment overlay. Every kind of pick ends in addMusic, which hands a MusicData to
 * OnMusicListener and then runs onBackPressed. onBackPressed first closes the overlay and returns
 * -2; with no overlay open it reports onSure and returns 0.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.net.Uri;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.MusicSortAdapter;
import com.dalrivio.camera.adapter.SoundAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.AudioUtils;
import com.dalrivio.camera.utils.UriUtils;
import com.dalrivio.camera.utils.helper.MusicPermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面-配乐
 *
 */
public class MusicFragment extends BaseFragment {

    private TextView mExtract;    //提取音乐
    private TextView mImportFromFile;     //选择本地
    String targetSortId = null;   //选中当前点中配乐id
    private SoundAdapter mSoundAdapter;//本地音乐列表适配器
    private MusicSortAdapter mSortAdapter; //在线配乐列表适配器
    private RecyclerView mRvLocalMusic, mRvSortSound;
    private TextView mSelectedMusic, mLocalMusic;
    private LinearLayout mLlLocal;

    private ArrayList<MusicData> mLocalMusicList = new ArrayList<>();//本地音乐列表数据
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();

    private ActivityResultLauncher<String[]> mMusicContracts;
    private MusicPermissionHelper mPermissionHelper;

    private TextView mTvName, mTvTitle;
    private SortModel mSortModel;
    private CloudSoundFragment mCloudSoundFragment;
    private FragmentTransaction mFragmentTransaction;

    private OnMusicListener mMusicListener;
    private AppBarLayout mAppBarLayout;

    private static final String TYPE_URL = "type";
    private static final String DATA_URL = "data";

    private String mTypeUrl;
    private String mDataUrl;

    /**
     * Either argument may be null or empty; init then hides the online grid instead of loading
     * categories.
     */
    public static MusicFragment newInstance(String type, String data) {

        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, type);
        args.putString(DATA_URL, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (null != getArguments()) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_music, container, false);

        // The helper gets scanLoadMusic as its callback, and that callback uses mSoundAdapter,
        // which onLocalMusic creates on the next line.
        mPermissionHelper = new MusicPermissionHelper(requireActivity(), this, this::scanLoadMusic);
        // Runs first because it registers the Activity Result launcher, which the API requires
        // before the fragment starts, and it assigns mRvLocalMusic and mLlLocal, which the tab
        // listeners in initView use.
        onLocalMusic();
        initView();
        init();
        return mRoot;
    }

    private void init() {
        if (getActivity() == null)
            return;

        // Two columns, vertical scrolling, not reversed.
        mRvSortSound.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        mSortAdapter = new MusicSortAdapter(Glide.with(this), getContext());
        mSortAdapter.setOnItemClickListener((i, o) -> {
            onOnlineMusic((ISortApi) o);
        });
        mRvSortSound.setAdapter(mSortAdapter);

        // With a missing URL no request is made; the grid is hidden and the adapter gets an empty
        // list.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mRvSortSound.setVisibility(View.GONE);
            mISortApis.clear();
            mSortAdapter.addAll(mISortApis, 0);
        } else {
            // Only onSort and onFailed do anything here; the list and data callbacks are left
            // empty.
            mSortModel = new SortModel(new SortModel.SortAndDataCallBack() {
                @Override
                public void onSuccess(List list) {

                }

                @Override
                public void onSort(ArrayList<ISortApi> sorts) {
                    mISortApis.clear();
                    if (sorts != null && sorts.size() > 0) {
                        mISortApis.addAll(sorts);
                    }
                    mSortAdapter.addAll(mISortApis, 0);
                    // An empty or null category result is handled like a failure, which hides the
                    // grid.
                    if (mISortApis.size() <= 0) {
                        onFailed();
                    }
                }

                @Override
                public void onData(List list, String sortId) {

                }

                @Override
                public void onFailed() {
                    mRvSortSound.setVisibility(View.GONE);
                }
            }, mTypeUrl, mDataUrl, "cloud_music");
            mSortModel.getApiSort();
        }
    }

    public void initView() {
        // This one transaction is committed only once, in onOnlineMusic; the null check there
        // keeps it from being committed twice.
        mFragmentTransaction = getChildFragmentManager().beginTransaction();
        $(R.id.iv_sure).setOnClickListener(v -> {
            onBackPressed();
        });
        mRvSortSound = $(R.id.rv_sort_sound);
        mAppBarLayout = $(R.id.app_bar);
        mTvName = $(R.id.tv_name);
        mTvTitle = $(R.id.tvTitle);
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            // The title shows once the offset reaches or passes the name label's bottom edge;
            // for example, height 48 and y 24 show it from offset -72 onward.
            if (Math.abs(i) >= mTvName.getHeight() + mTvName.getY()) {
                $(R.id.tvTitle).setVisibility(View.VISIBLE);
            } else {
                $(R.id.tvTitle).setVisibility(View.GONE);
            }
        });
        mSelectedMusic = $(R.id.tv_selected_music);
        mLocalMusic = $(R.id.tv_local_music);
        mSelectedMusic.setSelected(true);
        mSelectedMusic.setOnClickListener(v -> {
            mSelectedMusic.setSelected(true);
            mLocalMusic.setSelected(false);
            mRvLocalMusic.setVisibility(View.GONE);
            mRvSortSound.setVisibility(View.VISIBLE);
            mLlLocal.setVisibility(View.GONE);
            mTvName.setText(getResources().getText(R.string.vecamera_selected_music));
            mTvTitle.setText(getResources().getText(R.string.vecamera_selected_music));
        });
        mLocalMusic.setOnClickListener(v -> {
            // The permission check, and so the scan, runs only while the local list is still
            // empty; later visits reuse the scanned list.
            if (mLocalMusicList == null || mLocalMusicList.size() == 0) {
                mPermissionHelper.checkPermission();
            }
            mSelectedMusic.setSelected(false);
            mLocalMusic.setSelected(true);
            mRvLocalMusic.setVisibility(View.VISIBLE);
            mRvSortSound.setVisibility(View.GONE);
            mLlLocal.setVisibility(View.VISIBLE);
            mTvName.setText(getResources().getText(R.string.vecamera_local_music));
            mTvTitle.setText(getResources().getText(R.string.vecamera_local_music));

        });
    }

    //向编辑界面返回选定结果
    private void addMusic(MusicData data) {
        // A null pick or no listener is ignored. Otherwise the result is delivered and
        // onBackPressed then closes the overlay or reports completion.
        if (data != null && mMusicListener != null) {
            mMusicListener.onMusic(data);
            onBackPressed();

        }
    }


    public interface OnMusicListener {
        void onMusic(MusicData data);

        void onSure();
    }

    public void setMusicListener(OnMusicListener listener) {
        mMusicListener = listener;
    }

    @Override
    public int onBackPressed() {
        // Local playback is paused on every back press, whichever branch follows.
        mSoundAdapter.onPause();
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            $(R.id.ll_fragment).setVisibility(View.GONE);
            // -2 tells the caller that only the cloud overlay was closed; 0 means the screen is
            // done and onSure was sent.
            return -2;

        }
        if (mMusicListener != null) {
            mMusicListener.onSure();
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mSortModel exists only when both URLs were present, hence the null check.
        if (mSortModel != null) {
            mSortModel.recycle();
        }
    }

    private void scanLoadMusic() {
        mLocalMusicList.clear();
        // The field now refers to the list returned by AudioUtils, and the adapter is given that
        // list.
        mLocalMusicList = AudioUtils.getAllSongs(mContext);
        mSoundAdapter.addStyles(mLocalMusicList);
    }

    private void onLocalMusic() {
        mMusicContracts = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            Context context = getContext();
            // A cancelled picker returns a null uri, and a detached fragment has no context; both
            // end here quietly.
            if (uri == null || context == null) {
                return;
            }
            try {
                // A resolved path is used only if it is non-empty and the file exists; otherwise,
                // or after any exception, fixPath tries the content-URI route.
                String path = UriUtils.getAbsolutePath(context, uri);
                if (TextUtils.isEmpty(path) || !FileUtils.isExist(path)) {
                    fixPath(uri);
                } else {
                    onSelect(path);
                }
            } catch (Exception e) {
                Log.e(TAG, "onCreate: " + e.getMessage());
                fixPath(uri);
            }
        });

        mLlLocal = $(R.id.ll_local);
        mExtract = $(R.id.tv_extract);
        mImportFromFile = $(R.id.tv_import_from_file);
        mRvLocalMusic = $(R.id.rv_local_music);
        mExtract.setOnClickListener(v -> {

        });
        mImportFromFile.setOnClickListener(v -> {
            clickSAF();
        });
        mRvLocalMusic.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mSoundAdapter = new SoundAdapter(mContext, Glide.with(this));
        mRvLocalMusic.setAdapter(mSoundAdapter);
        mSoundAdapter.setOnItemClickListener((i, o) -> {
            addMusic((MusicData) o);
        });
    }

    private void clickSAF() {
        if (mMusicContracts != null) {
            // The MIME filter limits the system picker to audio documents.
            mMusicContracts.launch(new String[]{"audio/*"});

        }
    }

    //通过 ContentUri 解析路径并添加配乐
    private void fixPath(Uri uri) {
        // Falls back to copying or resolving through the content resolver with the audio type; an
        // empty result shows the parsing-error toast.
        String result = UriUtils.getFilePathFromContentUri(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(result)) {
            onSelect(result);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSelect(String path) {
        MusicData data = new MusicData(path);
        addMusic(data);
    }

    private void onOnlineMusic(ISortApi iSortApi) {
        if (mCloudSoundFragment == null) {
            mCloudSoundFragment = new CloudSoundFragment();
            mFragmentTransaction.replace(R.id.ll_fragment, mCloudSoundFragment);
            mFragmentTransaction.commitAllowingStateLoss();
        }
        // Only the first category tapped is recorded; later taps leave targetSortId unchanged.
        if (targetSortId == null) {
            targetSortId = iSortApi.getId();
        }
        // The same CloudSoundFragment is reused for every category; each tap points it at the new
        // id and name and replaces its listener.
        mCloudSoundFragment.setSound(iSortApi.getId(), mDataUrl, "cloud_music");
        mCloudSoundFragment.setTypeName(iSortApi.getName());
        mCloudSoundFragment.setListener(new CloudSoundFragment.OnSelectionListener() {
            @Override
            public void onSelection(MusicData data) {
                addMusic(data);
            }

            @Override
            public void onComplete() {
                $(R.id.ll_fragment).setVisibility(View.GONE);
            }
        });
        // The overlay is made visible after the child is configured; onComplete or a back press
        // hides it again.
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

}
