/*
 * Lets the user pick a cover template. The view model loads categories from mTypeUrl, and
 * onSortResult fills the horizontal SortAdapter and builds a ViewPager2 of per-category pages with
 * EditDataPageAdapter, which is given mDataUrl. Tapping a category and swiping a page keep each
 * other in step through mCurFragmentItem. Picking an item parses the template on a background task
 * and then passes it to Callback.apply, while the none button applies null. nLastSortId holds the
 * category of the current selection so that its mark can be cleared. init(Callback,
 * VideoHandlerListener) must be called before the view is created, because onSortResult, initPager
 * and onBackPressed use mCallback and mListener without null checks.
 */
package com.pelvovik.fragment.cover;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.cover.helper.CoverTemplateHelper;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.Utils;
import com.pelvovik.vm.CoverTemplateViewModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CoverTemplateFragment extends BaseFragment {
    private static final String TYPE_URL = "type_url";
    private static final String DATA_URL = "data_url";

    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;

    private int mCurFragmentItem = 0;

    private String mTypeUrl;
    private String mDataUrl;

    private CoverTemplateViewModel mViewModel;
    private SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;
    private CustomLoadingView mLoadingView;
    private ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private Callback mCallback;
    private VideoHandlerListener mListener;

    public static CoverTemplateFragment newInstance(String type, String dataUrl) {
        CoverTemplateFragment fragment = new CoverTemplateFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, type);
        args.putString(DATA_URL, dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    public void init(Callback callback, VideoHandlerListener listener) {
        this.mCallback = callback;
        this.mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_cover_template_layout, container, false);

        mViewModel = new ViewModelProvider(this).get(CoverTemplateViewModel.class);
        // The observer is registered before the view model is initialized and loading starts, so
        // the first category result is not missed.
        mViewModel.getSortData().observe(getViewLifecycleOwner(), this::onSortResult);

        mViewModel.init(mTypeUrl);

        // The confirm button goes through onBackPressed, so confirming and going back both report
        // onSure(true).
        $(R.id.btnSure).setOnClickListener((v) -> onBackPressed());
        ivNone = $(R.id.sort_none);
        ivNone.setOnClickListener((v) -> {
            // Clears the item mark in the last selected category, removes the cover by applying
            // null, and disables this button until another template is chosen.
            mPageAdapter.setPosition(nLastSortId, -1);
            mCallback.apply(null);
            ivNone.setEnabled(false);
        });

        // initView must run before init, because init uses mRvSort and mLoadingView.
        initView();

        init();
        return mRoot;
    }

    private void onSortResult(List<ISortApi> sortApis) {
        ArrayList<ISortApi> arrayList = new ArrayList<>();
        mISortApis.clear();

        int position = -1;
        // The category of the cover already applied decides the initial page and the checked
        // category; with no cover, position stays -1.
        CoverTemplateInfo coverTemplateInfo = mCallback.getCover();
        if (coverTemplateInfo != null) {
            nLastSortId = coverTemplateInfo.getCategory();
            position = Utils.getIndex(sortApis, nLastSortId);
        }
        // The none button is enabled only when the current cover's category is among the loaded
        // ones.
        ivNone.setEnabled((position >= 0));
        if (sortApis != null && sortApis.size() > 0) {
            int size = sortApis.size();
            for (int i = 0; i < size; i++) {
                ISortApi api = sortApis.get(i);

                mISortApis.add(api);
                arrayList.add(api);
            }
            // Opens the current cover's category, or the first page when it was not found (-1
            // becomes 0).
            initPager(Math.max(0, position));
            mLoadingView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.data_null));
        }

        // The sort list is filled even when the result was empty, in which case it is given an
        // empty list.
        mSortAdapter.addAll(arrayList, position);
    }

    private void init() {
        mSortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        mRvSort.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        mRvSort.setAdapter(mSortAdapter);

        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, item) -> {
            mRvSort.smoothScrollToPosition(position);
            // onPageSelected overwrites mCurFragmentItem during setCurrentItem, so the previous
            // page is kept here and the check moves from it to the new one.
            int oldItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, true);
            }

            if (mPageAdapter != null) {
                mPageAdapter.setChecked(oldItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
        });

        // Without both URLs nothing is requested and an error is shown; otherwise the category
        // load starts.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        } else {
            mViewModel.loadSort();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mRvSort = $(R.id.rv_sort);
        mViewPager = $(R.id.viewpager);

        mLoadingView = $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // A retry from the loading view requests the categories again; cancelling acts
                // like back.
                mViewModel.loadSort();
                return true;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    private ImageView ivNone;

    /**
     * 初始化分页
     *
     * @param index
     */
    private void initPager(int index) {
        if (mPageAdapter != null) {
            // The previous page adapter is recycled before a new one replaces it when the
            // categories reload.
            mPageAdapter.recycler();
        }
        mCurFragmentItem = index;

        // Passes 5 when the UI config reports a pad and 3 otherwise.
        mPageAdapter = new EditDataPageAdapter(this, mISortApis, mDataUrl, "templatecover", false, SdkEntry.getSdkService().getUIConfig().isPad() ? 5 : 3, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object item, ISortApi sortApi) {
                if (mPageAdapter != null) {
                    // Records which item is selected in this category and remembers the category,
                    // so that none and reset can clear it later.
                    mPageAdapter.setPosition(sortApi.getId(), position);
                    nLastSortId = sortApi.getId();
                    onSelectedItem((CoverTemplateInfo) item);
                }
            }

            @Override
            public void onData(int position, ArrayList arrayList) {
                CoverTemplateInfo coverTemplateInfo = mCallback.getCover();
                if (coverTemplateInfo != null) {
                    // When a page's data arrives, the current cover is marked again by its
                    // category index and its id.
                    int index = Utils.getIndex(mISortApis, coverTemplateInfo.getCategory());
                    mPageAdapter.setPosition(index, coverTemplateInfo.getId());
                }
            }
        });

        mPageAdapter.setVideo(mListener.getEditor(), mListener.getEditorVideo());

        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        // The limit equals the number of categories so that every page stays alive; initPager runs
        // only when that number is at least 1.
        mViewPager.setOffscreenPageLimit(mISortApis.size());
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the saved page, the checked category and the scroll position of
                // the category strip.
                mCurFragmentItem = position;
                mSortAdapter.setCurrent(mISortApis.get(position).getId());
                mRvSort.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    private String nLastSortId;

    /**
     * 选中了item，加载对应资源文件
     * @param coverTemplateInfo
     */
    private void onSelectedItem(CoverTemplateInfo coverTemplateInfo) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Parsing runs in onBackground, and the template is applied in onEnd only after
                // parsing has finished.
                CoverTemplateHelper.parseCoverTemplate(coverTemplateInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                ivNone.setEnabled(true);
                mCallback.apply(coverTemplateInfo);
            }
        });
    }

    @Override
    public int onBackPressed() {
        mListener.onSure(true);
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the adapters cleared, reset does nothing until the view is created again.
        mSortAdapter = null;
        mPageAdapter = null;
    }

    public interface Callback {
        void apply(CoverTemplateInfo templateInfo);

        CoverTemplateInfo getCover();
    }

    public void reset() {
        if (mSortAdapter != null) {
            // Unchecks every category and clears the item mark in the last selected category,
            // without applying anything through the callback.
            mSortAdapter.setChecked(-1);
        }
        if (mPageAdapter != null) {
            mPageAdapter.setPosition(nLastSortId, -1);
        }
    }
}
