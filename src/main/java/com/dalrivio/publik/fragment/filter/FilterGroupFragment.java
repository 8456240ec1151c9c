/*
 * Hosts a two-tab filter screen in which radio buttons swap one child container between a lookup
 * list fragment and an adjustment fragment; the starting tab comes from the creation arguments.
 * The adjustment tab works on a copy of the media object's parameters held in mMediaParamImp.
 * Slider callbacks rebuild a filter list from that copy and push it to the media object as a
 * preview. Confirming in the child stores the copy on the media object's tag. setMediaObject must
 * run before the view is created whenever the adjustment tab opens first, because onFilterConfig
 * reads the media object without a null check.
 */
package com.dalrivio.publik.fragment.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.FilterConfigFragment;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.publik.model.VideoOb;
import com.dalrivio.publik.utils.IMediaFilter;
import com.dalrivio.publik.utils.IMediaParamImp;
import com.dalrivio.publik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

import java.util.List;

public class FilterGroupFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String CONFIGURATION = "configuration";
    public static final String FILTERLOOKUP = "filterlookup";
    private FilterConfigFragment mFilterConfigFragment;
    private FilterFragmentLookup mFilterFragmentLookup;
    private RadioButton rbFilterLookup,rbFilterConfig;
    private TextView mBtnReset;
    /**
     * Read once in onCreate; it only decides which tab onCreateView opens first.
     */
    private boolean mIsFilterLookup = false;
    private UIConfiguration mUIConfig;
    private OnFilterGroupListener mOnFilterGroupListener;
    private IMediaParamImp mMediaParamImp;
    private MediaObject mMediaObject;
    /**
     * Applied only inside onCreateView, so the setter has effect only if it is called before the
     * view is built.
     */
    private boolean mHideBottomMenu = false;

    public void setHideBottomMenu(boolean hideBottomMenu) {
        mHideBottomMenu = hideBottomMenu;
    }

    /**
     * Stores the configuration and starting tab in the arguments bundle, so onCreate finds them
     * again when the system recreates the fragment.
     */
    public static FilterGroupFragment newInstance(UIConfiguration configuration, boolean lookup) {
        FilterGroupFragment fragment = new FilterGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable(CONFIGURATION, configuration);
        args.putBoolean(FILTERLOOKUP, lookup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageName = getString(R.string.filter);
        // Assumes the fragment was built by newInstance; without arguments these calls fail.
        mIsFilterLookup = getArguments().getBoolean(FILTERLOOKUP);
        mUIConfig = getArguments().getParcelable(CONFIGURATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vepub_fragment_filter_group, container, false);
        rbFilterLookup = $(R.id.rbFilterLookup);
        mBtnReset = $(R.id.btnReset);
        rbFilterLookup.setOnClickListener(v -> onFilterLookup());
        rbFilterConfig = $(R.id.rbFilterConfig);
        rbFilterConfig.setOnClickListener(v -> onFilterConfig());
        // setChecked does not fire the click listeners, so the matching tab handler is called
        // directly to fill the child container.
        if (mIsFilterLookup) {
            rbFilterLookup.setChecked(true);
            rbFilterConfig.setChecked(false);
            onFilterLookup();
        } else {
            rbFilterLookup.setChecked(false);
            rbFilterConfig.setChecked(true);
            onFilterConfig();
        }
        $(R.id.rlBottomMenu).setVisibility(mHideBottomMenu ? View.GONE : View.VISIBLE);
        // Reset is only visible on the adjustment tab, because onFilterConfig shows it and
        // onFilterLookup hides it. The button can therefore only be pressed after
        // mFilterConfigFragment has been created.
        mBtnReset.setOnClickListener(v -> mFilterConfigFragment.setReset());
        return mRoot;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mMediaObject = mediaObject;

    }

    /**
     * The child fragment is reused for the life of the view, but the working parameters are
     * re-read from the tag on every call. Leaving this tab and coming back therefore drops
     * adjustments that were not confirmed.
     */
    public void onFilterConfig() {
        mBtnReset.setVisibility(View.VISIBLE);
        if (null == mFilterConfigFragment) {
            mFilterConfigFragment = FilterConfigFragment.newInstance(true);
            mFilterConfigFragment.setEnableApplyToAll(false);
        }
        Object tag = mMediaObject.getTag();
        // Copying keeps the preview edits away from the parameters stored on the tag until onSure
        // stores the working object.
        if (tag instanceof VideoOb) {
            IMediaParamImp paramImp = ((VideoOb) tag).getMediaParamImp();
            if (paramImp != null) {
                mMediaParamImp = paramImp.copy();
            } else {
                mMediaParamImp = new IMediaParamImp();
            }
        } else {
            mMediaParamImp = new IMediaParamImp();
        }
        // The adjustment child expects a lookup config to exist, so an empty one is created when
        // none is stored.
        if (mMediaParamImp.getLookupConfig() == null) {
            mMediaParamImp.setLookupConfig(new VisualFilterConfig(null));
        }
        // A separate snapshot is handed over as the baseline, so later edits to mMediaParamImp do
        // not change it.
        IMediaParamImp oldMediaParamImp = mMediaParamImp.copy();
        mFilterConfigFragment.setOld(oldMediaParamImp);
        mFilterConfigFragment.setIMediaFilter(new IMediaFilter() {

            @Override
            public void onStartTrackingTouch(int seekBarId, float progress) {

            }

            @Override
            public IMediaParamImp getFilterConfig() {
                return mMediaParamImp;
            }

            // The list is rebuilt from the working copy on every step, so the media object always
            // previews the full current parameter set.
            @Override
            public void onProgressChanged(float progress) {
                try {
                    List<VisualFilterConfig> list = Utils.getFilterList(mMediaParamImp);
                    mMediaObject.changeFilterList(list);

                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            // The group listener receives the same list before it is applied to the media object.
            @Override
            public void onStopTrackingTouch() {
                List<VisualFilterConfig> list = Utils.getFilterList(mMediaParamImp);
                try {
                    if (mOnFilterGroupListener != null) {
                        mOnFilterGroupListener.onStopTrackingTouch(list);
                    }
                    mMediaObject.changeFilterList(list);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }


            }

        });
        // onSure reuses the existing VideoOb tag when there is one; otherwise it wraps the media
        // object in a new VideoOb. The working object itself is stored, not a copy.
        mFilterConfigFragment.setListener(new FilterConfigFragment.OnBackOrSureListener() {
            @Override
            public void onSure() {
                Object tag = mMediaObject.getTag();
                VideoOb videoOb;
                if (tag instanceof VideoOb) {
                    videoOb = (VideoOb) tag;
                } else {
                    videoOb = new VideoOb(mMediaObject);
                }
                videoOb.setMediaParamImp(mMediaParamImp);
                mMediaObject.setTag(videoOb);
            }

            @Override
            public void onCancel() {

            }
        });
        changeFragment2(R.id.fragmentChild, mFilterConfigFragment);
    }

    /**
     * The lookup child is built lazily once per view from the configuration's URLs, so mUIConfig
     * must be non-null here.
     */
    private void onFilterLookup() {
        mBtnReset.setVisibility(View.GONE);
        if (null == mFilterFragmentLookup) {
            mFilterFragmentLookup = FilterFragmentLookup.newInstance(mUIConfig.filterUrl, true);
            mFilterFragmentLookup.setUrl(mUIConfig.mResTypeUrl, mUIConfig.filterUrl);
        }
        changeFragment2(R.id.fragmentChild, mFilterFragmentLookup);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The confirm icon only notifies the group listener; committing parameters happens in the
        // child's onSure callback.
        $(R.id.ivSure).setOnClickListener(v -> {
            if (mOnFilterGroupListener != null) {
                mOnFilterGroupListener.onSure();
            }

        });
    }

    /**
     * Neither button changes filter state here; the confirm button only dismisses the dialog.
     */
    public void onShowAlert() {

        SysAlertDialog.createAlertDialog(mContext, mContext.getString(R.string.dialog_tips), mContext
                .getString(R.string.cancel_all_changed), mContext.getString(R.string.cancel),
                (dialog, which) -> {

                }, mContext.getString(R.string.sure), (dialog, which) -> {
                    dialog.dismiss();

                }, false, null).show();
    }


    @Override
    public int onBackPressed() {
        // Only while the lookup tab is selected, a nonzero result from the lookup child ends
        // handling here with -1, and no alert is shown.
        if (rbFilterLookup != null && rbFilterLookup.isChecked()) {
            if (mFilterFragmentLookup != null && mFilterFragmentLookup.onBackPressed() != 0) {
                return -1;
            }
        }
        // Every back press that the lookup child does not consume shows this alert and then
        // returns the base class result.
        onShowAlert();
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The children are dropped together with the view, so the next onCreateView builds fresh
        // ones instead of reusing detached instances.
        mFilterConfigFragment = null;
        mFilterFragmentLookup = null;
    }

    public void setOnFilterGroupListener(OnFilterGroupListener listener) {
        mOnFilterGroupListener = listener;
    }

    /**
     * Callbacks to the host; onStopTrackingTouch passes the rebuilt filter list, and onSure fires
     * from the confirm icon.
     */
    public interface OnFilterGroupListener {
        void onProgressChanged(List<VisualFilterConfig> list);

        void onStopTrackingTouch(List<VisualFilterConfig> list);

        void onSure();
    }

}
