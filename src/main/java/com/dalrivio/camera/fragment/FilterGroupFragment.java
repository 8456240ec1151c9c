/*
 * Hosts the two recording-filter panels and swaps between them inside the fragmentChild container:
 * a lookup panel and a config panel that adjusts filter parameters. The boolean argument picks the
 * first panel, and the two radio buttons switch panels after that. The config panel edits one
 * IMediaParamImp held by this fragment. Each progress or stop-tracking callback turns that object
 * into a tone list through Utils.getFilterList and passes the list to RecorderCore.setToneList.
 * The confirm button only forwards onSure to the registered listener.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.utils.IMediaFilter;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.utils.Utils;

/**
 * 录制-滤镜-分组
 */
public class FilterGroupFragment extends BaseFragment {

    private static final String CONFIGURATION = "configuration";
    public static final String FILTERLOOKUP = "filterlookup";
    private boolean mIsFilterLookup = false;
    private NetWorkConfiguration mUIConfig;

    private RadioButton rbFilterLookup, rbFilterConfig;

    public static FilterGroupFragment newInstance(NetWorkConfiguration configuration, boolean isFilterLookup) {
        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(CONFIGURATION, configuration);
        bundle.putBoolean(FILTERLOOKUP, isFilterLookup);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getString(R.string.filter);
        // getArguments() is dereferenced without a null check, so the fragment has to be created
        // through newInstance.
        mIsFilterLookup = getArguments().getBoolean(FILTERLOOKUP);
        mUIConfig = getArguments().getParcelable(CONFIGURATION);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_filter_group, container, false);
        rbFilterLookup = $(R.id.rbFilterLookup);
        rbFilterLookup.setOnClickListener(v -> onFilterLookup());
        rbFilterConfig = $(R.id.rbFilterConfig);
        rbFilterConfig.setOnClickListener(v -> onFilterConfig());

        // The first panel is attached before the radio states are set, so the child container is
        // filled even if the posted block below has not run yet.
        if (mIsFilterLookup) {
            onFilterLookup();
        } else {
            onFilterConfig();
        }
        // Posting defers the checked states to a later turn of the UI thread's message queue,
        // after onCreateView has returned.
        rbFilterLookup.post(() -> {
            if (mIsFilterLookup) {
                rbFilterLookup.setChecked(true);
                rbFilterConfig.setChecked(false);
            } else {
                rbFilterLookup.setChecked(false);
                rbFilterConfig.setChecked(true);
            }

        });

        $(R.id.ivSures).setOnClickListener(v -> {
            if (null != mOnFilterClickListener) {
                mOnFilterClickListener.onSure();
            }
        });
        return mRoot;
    }

    public void onFilterConfig() {
        if (null == mFilterConfigFragment) {
            mFilterConfigFragment = FilterConfigFragment.newInstance();
        }
        // The IMediaParamImp is created once and kept across tab switches, so the copy given to
        // setOld is a snapshot of the current edits.
        if (null == mMediaParamImp) {
            mMediaParamImp = new IMediaParamImp();
        }
        IMediaParamImp mMediaParamImpOld = mMediaParamImp.copy();
        mFilterConfigFragment.setOld(mMediaParamImpOld);
        // A new listener replaces the previous one on every switch to this panel; it always reads
        // the fragment's current mMediaParamImp.
        mFilterConfigFragment.setIMediaFilter(new IMediaFilter() {
            @Override
            public void onStartTrackingTouch(int seekBarId, float filterProgress) {

            }

            @Override
            public void onProgressChanged(float filterProgress) {
                // The filterProgress argument is ignored; the whole tone list is rebuilt from the
                // shared parameter object on every change.
                RecorderCore.setToneList(Utils.getFilterList(mMediaParamImp));
            }

            @Override
            public void onStopTrackingTouch() {
                RecorderCore.setToneList(Utils.getFilterList(mMediaParamImp));
            }

            @Override
            public IMediaParamImp getFilterConfig() {
                return mMediaParamImp;
            }
        });

        changeFragment2(R.id.fragmentChild, mFilterConfigFragment);
    }


    private FilterConfigFragment mFilterConfigFragment;
    private FilterFragmentLookup mFilterFragmentLookup;

    private IMediaParamImp mMediaParamImp;

    private void onFilterLookup() {
        if (null == mFilterFragmentLookup) {
            mFilterFragmentLookup = FilterFragmentLookup.newInstance();
            // URLs are set only when the child is first created, so mUIConfig must be non-null by
            // then.
            mFilterFragmentLookup.setUrl(mUIConfig.mTypeUrl, mUIConfig.mAppDataUrl);
        }
        changeFragment2(R.id.fragmentChild, mFilterFragmentLookup);
    }

    @Override
    public int onBackPressed() {
        // Back is consumed (-1) only when the lookup button is checked and the lookup child
        // returns nonzero; otherwise the base handling applies.
        if (rbFilterLookup != null && rbFilterLookup.isChecked() &&
                null != mFilterFragmentLookup && mFilterFragmentLookup.onBackPressed() != 0) {
            return -1;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the child fragments are dropped, so a recreated view builds fresh panels while
        // mMediaParamImp, and the filter edits in it, stay in place.
        mFilterConfigFragment = null;
        mFilterFragmentLookup = null;
    }

    public interface OnFilterClickListener {
        void onSure();
    }

    /**
     * Public, and also set through the setter; a null value makes the confirm button do nothing.
     */
    public OnFilterClickListener mOnFilterClickListener;

    public void setOnFilterClickListener(OnFilterClickListener mOnFilterClickListener) {
        this.mOnFilterClickListener = mOnFilterClickListener;
    }
}
