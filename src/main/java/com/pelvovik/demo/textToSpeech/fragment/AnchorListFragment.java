/*
 * Lets the user pick a voice anchor from categorised lists: a horizontal tab strip of categories
 * sits above a ViewPager2 with one page per category. newInstance stores the category and data
 * URLs in the arguments, onAttach reads them and takes the host as IAnchor, and initView wires the
 * views and starts SortModelEx.getApiSort. Its onSort callback fills mSortApis and, when that list
 * is non-empty, builds the pager in initPager. Choosing an item in a page hands the ItemVoice to
 * IAnchor.refreshAnchor and leaves; leaving goes through onBackPressed, which calls
 * IAnchor.onSure. mCurFragmentItem is shared by tab clicks, page selection and onHiddenChanged.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.adapter.TTSDataPageAdapter;
import com.pelvovik.demo.textToSpeech.adapter.TTSSortAdapter;
import com.pelvovik.demo.textToSpeech.listener.IAnchor;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 * 主播类型
 */
public class AnchorListFragment extends BaseFragment {

    private static final String TYPE_URL="type_url";
    private static final String DATA_URL="data_url";

    private String mTypeUrl;
    private String mDataUrl;

    private TTSSortAdapter mSortAdapter;
    private TextView mTvBack;
    private CustomLoadingView mLoadingView;
    private RecyclerView mRvSort;
    private ViewPager2 mViewPager;
    private TTSDataPageAdapter mPageAdapter;
    private IAnchor mIAnchor;
    /**
     * Shared with TTSDataPageAdapter, which receives this same list in initPager; onSort refills
     * it in place.
     */
    private ArrayList<ISortApi> mSortApis=new ArrayList<>();
    private SortModelEx mSortModelEx;
    public static AnchorListFragment newInstance(String typeUrl,String dataUrl) {
        Bundle args = new Bundle();
        args.putString(TYPE_URL,typeUrl);
        args.putString(DATA_URL,dataUrl);
        AnchorListFragment fragment = new AnchorListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement IAnchor, otherwise attaching throws ClassCastException.
        mIAnchor= (IAnchor) context;
        // Without arguments both URLs stay null, and initView shows the url_null error instead of
        // loading.
        if (getArguments()!=null){
            mTypeUrl=getArguments().getString(TYPE_URL);
            mDataUrl=getArguments().getString(DATA_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot=inflater.inflate(R.layout.fragment_anchor_list,container,false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mTvBack=$(R.id.tv_back);
        mTvBack.setOnClickListener(view -> onBackPressed());
        mTvBack.setText(getResources().getString(R.string.vemultitrack_tts_anchor_list));
        mViewPager=$(R.id.viewpager);
        mLoadingView=$(R.id.loading);
        mRvSort=$(R.id.rv_sort);
        mRvSort.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
        mSortAdapter = new TTSSortAdapter(mContext);
        mRvSort.setAdapter(mSortAdapter);
        // Keeps the pager and page adapter in step with the tab strip. setChecked needs the old
        // index, so it is saved before the page switch.
        mSortAdapter.setOnItemClickListener((position, item) -> {
            mRvSort.smoothScrollToPosition(position);
            int oldItem=mCurFragmentItem;
            if(mViewPager.getCurrentItem()!=position) {
                mViewPager.setCurrentItem(position,true);
            }

            if (mPageAdapter!=null){
                mPageAdapter.setChecked(oldItem,position);
                mPageAdapter.scrollToPosition(position,0);
            }
            mCurFragmentItem=position;
        });
        // Null or empty URLs stop setup here, so mPageAdapter stays null, which onHiddenChanged
        // checks for.
        if (TextUtils.isEmpty(mTypeUrl)||TextUtils.isEmpty(mDataUrl)){
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        mSortModelEx=new SortModelEx(getContext(), mTypeUrl, mDataUrl,
                "edge_tts_language", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String error) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(error);
            }

            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // Clearing before adding makes a repeated callback replace the categories rather
                // than append. A null or empty list leaves the strip empty and falls through to
                // the data_null error.
                mSortApis.clear();
                if (list!=null&&list.size()>0)
                    mSortApis.addAll(list);
                mSortAdapter.addAll(mSortApis,0);
                if (mSortApis.size() <= 0){
                    onFailed(getString(R.string.data_null));
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                // Only reached with at least one category, which matters because ViewPager2
                // rejects an offscreen page limit of 0 in initPager.
                initPager();
            }


        });
        mSortModelEx.getApiSort();
    }
    /**
     * Tracks the page being shown. Tab clicks and onPageSelected update it; it is read when a tab
     * click needs the previous index and when the fragment is hidden.
     */
    private int mCurFragmentItem=0;
    private TTSDataSelectionFragment.OnSelectionListener listener=new TTSDataSelectionFragment.OnSelectionListener() {
        @Override
        public void onData(int item, ArrayList data) {

        }

        @Override
        public void onItemClick(int item, Object data, ISortApi sortApi) {
            // Assumes page items are ItemVoice; any other type throws ClassCastException here.
            // After the host gets the voice, onBackPressed also calls onSure.
            ItemVoice voice= (ItemVoice) data;
            mIAnchor.refreshAnchor(voice);
            onBackPressed();
        }

        @Override
        public void onAudition(int item, Object data, ISortApi sortApi) {

        }

        // Both values are read from the host on each call rather than cached here.
        @Override
        public ItemVoice getAnchor() {
            return mIAnchor.getAnchor();
        }

        @Override
        public String getText() {
            return mIAnchor.getText();
        }

    };
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private void initPager() {
        // The sort callback can arrive after the fragment has left its activity; no pager is built
        // then.
        if (getActivity()==null)return;
        // Releases the previous adapter before a later onSort replaces it.
        if (mPageAdapter!=null) mPageAdapter.recycler();
        mPageAdapter = new TTSDataPageAdapter(this, mSortApis,mDataUrl, "edge_tts_language",listener);
        mViewPager.setAdapter(mPageAdapter);
        // Keeps every category page alive beside the visible one; the count is at least 1 here.
        mViewPager.setOffscreenPageLimit(mSortApis.size());
        // Removes the callback from an earlier initPager so page changes are not handled twice.
        if (mPageChangeCallback!=null) mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        mPageChangeCallback=new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mSortAdapter.setChecked(position);
                mRvSort.smoothScrollToPosition(position);
                mCurFragmentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        };
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback);
    }


    @Override
    public void onHiddenChanged(boolean hidde) {
        super.onHiddenChanged(hidde);
        if (hidde&&mPageAdapter!=null)
            mPageAdapter.onPause(mCurFragmentItem);
    }

    @Override
    public int onBackPressed() {
        if (mIAnchor!=null){
            mIAnchor.onSure();
        }
        return super.onBackPressed();
    }
}
