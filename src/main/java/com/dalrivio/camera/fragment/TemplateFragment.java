/*
 * Shows a camera template picker, a horizontal category strip above a pager of per-category
 * template lists, and turns the chosen template into a loaded effect. AESortModel fetches the
 * categories first. onSort puts a "none" entry in front, builds the pager and requests the first
 * category's templates, and onData may auto-apply the first of them. A chosen template is parsed
 * from a cached archive on a background thread or downloaded when it has no data path, then loaded
 * through RecorderAETemplateUtils and published by apply to the activity-wide CameraViewModel.
 * mCurrentAEInfo is the state all these paths read and replace, and setTemplateListener must be
 * called before categories arrive.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alvaza.Music;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyModel;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.publik.model.particle.PreProcessInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.ui.ExtViewPager;
import com.dalrivio.camera.utils.AETemplateUtils;
import com.dalrivio.camera.utils.RecorderAETemplateUtils;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TemplateFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both must match.
     */
    private static final String CONFIGURATION = "configuration";
    private static final String AE_TEMPLATE_INFO = "aetemplateinfo";
    private TemplateListener mTemplateListener;
    private NetWorkConfiguration mUIConfig;
    private RecyclerView mRvSort;
    private ExtViewPager mViewPager;
    /**
     * Toggled by the voice button; release forces it back to false so the music stream is unmuted.
     */
    private boolean mMute = false;
    private SortAdapter mSortAdapter;
    private AESortModel mSortModel;
    private String mDataUrl;
    private String mTypeUrl;
    /**
     * Index 0 is the synthetic "none" entry with id "0", and index i (i ≥ 1) belongs to pager page
     * i − 1.
     */
    private ArrayList<ISortApi> mSortList = new ArrayList<>();
    private CameraViewModel mViewModel;
    private AETemplateInfo mCurrentAEInfo;
    /**
     * URL of the template picked automatically in onData; when its download finishes, the first
     * page is told to refresh.
     */
    private String mFirstDownUrl;
    private DataPageAdapter pageAdapter;
    private FragmentManager mFragmentManager;
    private AudioManager mAudioManager;
    private ImageView mIvVoice;
    /**
     * Template handed in through the arguments or setAETemplateInfo; when mIsSameStyle is set,
     * initAETemp uses it in place of mCurrentAEInfo.
     */
    private AETemplateInfo mAETemplateInfo;
    private boolean mIsSameStyle;
    /**
     * Category id reported with the first onData result; setAETemplateInfo uses it to move the
     * strip and pager back to that category.
     */
    private String mFirstSortId;

    public static TemplateFragment newInstance(NetWorkConfiguration configuration, AETemplateInfo aeTemplateInfo) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CONFIGURATION, configuration);
        bundle.putParcelable(AE_TEMPLATE_INFO, aeTemplateInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUIConfig = getArguments().getParcelable(CONFIGURATION);
        mAETemplateInfo = getArguments().getParcelable(AE_TEMPLATE_INFO);
        // Fixed at creation: true only when the arguments carried a template, and a later
        // setAETemplateInfo does not change it.
        mIsSameStyle = mAETemplateInfo != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_preview_template_layout, container, false);
        mFragmentManager = getChildFragmentManager();
        mTypeUrl = mUIConfig.mTypeUrl;
        mDataUrl = mUIConfig.mAppDataUrl;
        // Scoped to the activity, so other fragments of the same activity observe the template
        // published by apply.
        mViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        initView();
        // loadSort needs the views that initView has just looked up.
        loadSort();
        return mRoot;
    }

    private void initView() {
        mRvSort = (RecyclerView) byId(R.id.rv_sort);
        mViewPager = (ExtViewPager) byId(R.id.view_pager_temp);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mIvVoice = (ImageView) byId(R.id.btnVoiceSwitch);
        mIvVoice.setOnClickListener(v -> {
            mMute = !mMute;
            setMusicStreamMute();
        });
        byId(R.id.btnTempClose).setOnClickListener(v -> {
            if (mTemplateListener != null) {
                mTemplateListener.onSure();
            }
        });
    }

    /**
     * Mutes or unmutes the device's music stream and swaps the button icon to match mMute.
     */
    private synchronized void setMusicStreamMute() {
        if (mAudioManager != null)
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mMute);
        mIvVoice.setImageResource(mMute ? R.drawable.vecamera_recorder_voice_no : R.drawable.vecamera_recorder_voice);
    }

    private void loadSort() {
        mSortAdapter = new SortAdapter(getContext(), Glide.with(this));
        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvSort.setAdapter(mSortAdapter);
        // Strip index 0 is "none" and clears the effect; any other index k opens page k − 1, so
        // tapping item 3 shows page 2.
        mSortAdapter.setOnItemClickListener((item, attach) -> {
            if (item == 0) {
                pageAdapter.onNone();
                mSortAdapter.setNoneCheck(false);
            } else
                mViewPager.setCurrentItem(item - 1);
        });
        mSortModel = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {}

            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // A null or empty category list is ignored, which leaves the strip and pager
                // empty.
                if (list != null && list.size() > 0) {
                    mSortList.clear();
                    // The "none" entry carries drawable ids as strings; its id "0" is what the
                    // page listener compares against getCurrent.
                    ISortApi sortApi = new ISortApi("0", Integer.toString(R.drawable.vecamera_none_p), Integer.toString(R.drawable.vecamera_none_n));
                    mSortList.add(sortApi);
                    mSortList.addAll(list);
                    initViewPager();
                    // Asks for the first real category's templates; the answer comes back through
                    // onData together with that category id.
                    mSortModel.getRecorderAE(list.get(0).getId());
                }
            }

            @Override
            public void onFailed() { }

            @Override
            public void onData(List list, String sortId) {
                if (list != null && list.size() > 0) {
                    mFirstSortId = sortId;
                    // autoItem lets the host decide whether the first template is applied without
                    // a tap.
                    if (mTemplateListener.autoItem()) {
                        mCurrentAEInfo = (AETemplateInfo) list.get(0);
                        mFirstDownUrl = mCurrentAEInfo.getUrl();
                        loadInitAETemplate();
                    }
                }
            }
        }, mTypeUrl, mDataUrl, "recorderAE");
        mSortModel.getApiSort();
    }

    /**
     * Must run after mSortList is filled, because the DataPageAdapter constructor builds its pages
     * from it.
     */
    private void initViewPager() {
        mSortAdapter.addAll(mSortList, 1);
        pageAdapter = new DataPageAdapter(mFragmentManager);
        mViewPager.setAdapter(pageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // the sort list has the "none" entry in front of the pages
                position++;
                mSortAdapter.setCurrent(position);
                mRvSort.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeping every page alive lets clearChecked and setSelectedItem reach all category
        // fragments, not only the visible ones.
        mViewPager.setOffscreenPageLimit(pageAdapter.getCount());
    }

    private void startSegmentation() {
        // Segmentation runs only when the current template's first preprocess step is a segment
        // step; a null template or an empty list stops it.
        List<PreProcessInfo> preprocessList = (mCurrentAEInfo != null) ? mCurrentAEInfo.getProcessInfoList() : null;
        if (preprocessList != null && preprocessList.size() > 0 && preprocessList.get(0).isSegment()) {
            mTemplateListener.getBeautyModel().startSegmentation();
        } else {
            stopSegmentation();
        }
    }

    private void stopSegmentation() {
        mTemplateListener.getBeautyModel().stopSegmentation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the fragment lifecycle to the host's beauty model.
        if (mTemplateListener != null)
            mTemplateListener.getBeautyModel().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTemplateListener != null)
            mTemplateListener.getBeautyModel().onPause();
    }

    /**
     * Tears down in order: beauty model, template resources, segmentation, then unmutes audio and
     * forgets the passed-in template.
     */
    public void release() {
        if (mTemplateListener != null)
            mTemplateListener.getBeautyModel().release();
        RecorderAETemplateUtils.recycle();
        stopSegmentation();
        mMute = false;
        setMusicStreamMute();
        mAETemplateInfo = null;
    }

    public void setAETemplateInfo(AETemplateInfo aeTemplateInfo) {
        mAETemplateInfo = aeTemplateInfo;
        // Only acts once categories, a current template and the pager exist. getChecked is a strip
        // index, so strip index 2 selects page 1.
        if (mCurrentAEInfo != null && mFirstSortId != null && pageAdapter != null) {
            mSortAdapter.setCurrent(mFirstSortId);
            mViewPager.setCurrentItem(mSortAdapter.getChecked() - 1);
            pageAdapter.setSelectedItem(mSortAdapter.getChecked() - 1, mCurrentAEInfo);
        }
    }

    private class DataPageAdapter extends FragmentPagerAdapter {
        private ArrayList<RecorderTempFragment> fragments = new ArrayList<>();

        /**
         * Creates one list fragment per real category, skipping the "none" entry at index 0.
         */
        DataPageAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 1; i < mSortList.size(); i++) {
                final RecorderTempFragment fragment = RecorderTempFragment.newInstance(mDataUrl, mSortList.get(i).getId());
                fragment.setListener((aeTemplateInfo, sortID) -> {
                    // Shows a hint when the checked strip item has the name given by that literal.
                    if (mSortAdapter.getChecked() > 0 && mSortAdapter.get(mSortAdapter.getChecked()).getName().equals("绿幕")) {
                        onToast(getString(R.string.vecamera_green_screen));
                    }
                    mSortAdapter.setNoneCheck(true);
                    // Applies the tapped template, then clears the checked mark on all pages,
                    // passing the tapped category's id.
                    mCurrentAEInfo = aeTemplateInfo;
                    apply(mCurrentAEInfo);
                    pageAdapter.clearChecked(sortID);
                    // If the strip's current entry is "none", its checked state is cleared as
                    // well.
                    if (TextUtils.equals("0", mSortAdapter.getCurrent())) {
                        mSortAdapter.clearChecked();
                    }
                });
                fragments.add(fragment);
            }
        }

        /**
         * Drops the current template, publishes null, clears checks on every page and stops
         * template loading through pause(true).
         */
        public void onNone() {
            mCurrentAEInfo = null;
            apply(null);
            clearChecked("654321");
            pause(true);
        }

        public void clearChecked(String currentId) {
            for (RecorderTempFragment tempFragment : fragments) {
                tempFragment.clearChecked(currentId);
            }
        }

        public void setSelectedItem(int position, AETemplateInfo aeTemplateInfo) {
            fragments.get(position).setSelectedItem(aeTemplateInfo);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Page titles skip the "none" entry, so page 0 takes its name from mSortList index 1.
            return mSortList.get(position + 1).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Updates segmentation and particles before publishing; LiveData.setValue must be called on
     * the main thread.
     */
    private void apply(AETemplateInfo info) {
        startSegmentation();
        loadParticle();
        mViewModel.getTemplateInfoMutableLiveData().setValue(info);
    }

    /**
     * Parses a cached archive for the auto-picked template off the main thread. The identity check
     * drops the result if another template was chosen meanwhile, and onEnd continues with
     * initAETemp whether or not parsing worked.
     */
    private void loadInitAETemplate() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                AETemplateInfo info = mCurrentAEInfo;
                String aePath = RecorderTempFragment.getAEFilePath(info);
                if (new File(aePath).exists()) {
                    try {
                        AETemplateInfo templateInfo = AETemplateUtils.parseAE(aePath);
                        if (templateInfo != null && mCurrentAEInfo == info) {
                            templateInfo.setName(info.getName());
                            templateInfo.setIconPath(info.getIconPath());
                            templateInfo.setZipFile(aePath);
                            templateInfo.setUrl(info.getUrl());
                            templateInfo.setUpdatetime(info.getUpdatetime());
                            mCurrentAEInfo = templateInfo;
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                initAETemp();
            }
        });
    }

    public Music getMusic() {
        return mCurrentAEInfo != null ? mCurrentAEInfo.getMusic() : null;
    }

    /**
     * With no template, only particles are reloaded. A template without a data path is downloaded
     * and parsed, and the method then calls itself so the parsed result goes to the load branch.
     * If parsing returns null, the second call only reloads particles.
     */
    public void initAETemp() {
        if (mCurrentAEInfo == null) {
            loadParticle();
            return;
        }
        if (mIsSameStyle && mAETemplateInfo != null) {
            mCurrentAEInfo = mAETemplateInfo;
        }
        if (TextUtils.isEmpty(mCurrentAEInfo.getDataPath())) {
            // With no network connection nothing happens, and the template stays unloaded.
            if (CoreUtils.checkNetworkInfo(getContext()) != 0) {
                final String localPath = RecorderTempFragment.getAEFilePath(mCurrentAEInfo);
                final AETemplateInfo tmp = mCurrentAEInfo;
                // The task id comes from the URL's hashCode, so the same URL always gets the same
                // id.
                DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(), tmp.getUrl().hashCode(),
                        tmp.getUrl(), localPath);
                downLoadUtils.DownFile(new IDownListener() {
                    @Override
                    public void onFailed(long taskID, int code) {
                    }

                    @Override
                    public void Canceled(long taskID) {
                    }

                    @Override
                    public void Finished(long taskID, String path) {
                        File targetFile = new File(localPath);
                        // Only the automatically picked template refreshes the first page when its
                        // download finishes.
                        if (TextUtils.equals(mFirstDownUrl, tmp.getUrl())) {
                            if (pageAdapter != null && pageAdapter.fragments.size() > 0) {
                                pageAdapter.fragments.get(0).updateItem(mFirstSortId);
                            }
                        }
                        if (targetFile.exists()) {
                            mCurrentAEInfo = initNextAETemplate(targetFile.getAbsolutePath(), tmp);
                            // Keeps the same-style template pointing at the parsed copy, so the
                            // override in the next call does not bring back the unparsed one.
                            if (tmp == mAETemplateInfo) {
                                mAETemplateInfo = mCurrentAEInfo;
                            }
                            initAETemp();
                        }
                    }

                    @Override
                    public void onProgress(long taskID, final int iProgress) {
                    }
                });
            }
        } else {
            // Loads a template that already has a data path and publishes it once loading
            // completes.
            RecorderAETemplateUtils.load(mCurrentAEInfo, new RecorderAETemplateUtils.LoadListener() {
                @Override
                public void onLoadComplete(AETemplateInfo aeTemplateInfo) {
                    apply(aeTemplateInfo);
                }

                @Override
                public void onLoadFailed(String msg) {
                }
            });
        }
    }

    private void loadParticle() {
        if (mTemplateListener != null)
            mTemplateListener.loadParticle();
    }

    //加载其他模板
    private AETemplateInfo initNextAETemplate(String zipFile, AETemplateInfo tmp) {
        try {
            AETemplateInfo templateInfo = AETemplateUtils.parseAE(zipFile);
            if (templateInfo != null) {
                templateInfo.setName(tmp.getName());
                templateInfo.setIconPath(tmp.getIconPath());
                templateInfo.setZipFile(zipFile);
                templateInfo.setUrl(tmp.getUrl());
                templateInfo.setUpdatetime(tmp.getUpdatetime());
                return templateInfo;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * true stops loading by passing nulls to RecorderAETemplateUtils.load; false reloads the
     * current template through initAETemp.
     */
    public void pause(boolean isPause) {
        if (isPause)
            RecorderAETemplateUtils.load(null, null);
        else
            initAETemp();
    }


    private View byId(int id) {
        return mRoot.findViewById(id);
    }

    public void setTemplateListener(TemplateListener templateListener) {
        this.mTemplateListener = templateListener;
    }

    /**
     * Host callbacks: close button, particle reload, whether to auto-select the first template,
     * and the beauty model used for segmentation and lifecycle.
     */
    public interface TemplateListener {
        void onSure();

        void loadParticle();

        boolean autoItem();

        BeautyModel getBeautyModel();
    }
}
