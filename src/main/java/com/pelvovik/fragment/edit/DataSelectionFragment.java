/*
 * Shows one category of editing material in a RecyclerView, choosing both the adapter and the load
 * call from the type string in a parcelled CategoryConfig. onCreateView runs init, which sets the
 * layout manager, builds a SortModelEx whose callback fills the shared raw list, creates the one
 * adapter matching the type and starts loading; a category named 收藏 is instead filled
 * synchronously from CollectUtils. Loaded results are posted as MSG_DATA to a Handler, which casts
 * the raw items to the adapter's model class, feeds the adapter and reports to the
 * OnSelectionListener. Most public selection, download and lookup methods test the adapter fields
 * in a fixed order and act on the first non-null one.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.BooksStyleAdapter;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.adapter.CategoryNameAdapter;
import com.pelvovik.adapter.CoverTemplateAdapter;
import com.pelvovik.adapter.EffectsDataAdapter;
import com.pelvovik.adapter.FilterLookupAdapter;
import com.pelvovik.adapter.MaterialLibraryAdapter;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.adapter.SubtitleAdapter;
import com.pelvovik.adapter.SubtitleTemplateAdapter;
import com.pelvovik.adapter.TransitionAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.WebFilterInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 具体数据选择
 */
public class DataSelectionFragment extends BaseFragment {
    /**
     * The list view. init picks its layout manager, and several methods check whether that manager
     * is a CenterLayoutManager to choose between smooth and instant scrolling.
     */
    private RecyclerView mRvData;
    /**
     * The adapter fields below are filled by initAdapter, which sets at most one of them per
     * fragment based on mConfig.type. The dispatch methods (onDown, setIndexImp, getCurrent and
     * the Handler) work because the other fields stay null.
     */
    private SubtitleAdapter mSubtitleAdapter;
    private EffectsDataAdapter mEffectsAdapter;
    private StickerDataAdapter mStickerAdapter;
    private CoverTemplateAdapter mCoverTemplateAdapter;
    /**
     * Backs the effect_faceblock type with the same StickerDataAdapter class used for stickers. It
     * gets the same audio-sticker flag in the Handler and the same visible-view check in onDown.
     */
    private StickerDataAdapter mShlterFromAdapter;

    private FilterLookupAdapter mFilterAdapter;
    private AnimDataAdapter mStickerAnimAdapter;
    private TransitionAdapter mTransitionAdapter;
    private SubtitleTemplateAdapter mSubtitleTemplateAdapter;
    private BooksStyleAdapter mBooksAdapter;
    private MaterialLibraryAdapter mMaterialAdapter;
    /**
     * Fallback adapters for any type that matches no named branch; initAdapter chooses
     * CategoryAdapter when mConfig.hideName is set and CategoryNameAdapter otherwise.
     */
    private CategoryAdapter mCategoryAdapter;
    private CategoryNameAdapter mCategoryNameAdapter;

    /**
     * mWordAnimAdapter serves ani_subtitle and mMediaAnimAdapter serves animate. Together with
     * mStickerAnimAdapter, these three receive a leading "none" entry from the Handler and are the
     * only adapters updateAnim forwards to.
     */
    private AnimDataAdapter mWordAnimAdapter;
    private AnimDataAdapter mMediaAnimAdapter;

    /**
     * Bundle key under which newInstance stores the config and onAttach reads it back.
     */
    private static final String PARAM_CONFIG = "config";
    /**
     * Stays null until onAttach finds arguments. While it is null, init, initAdapter, loadData,
     * setCheckItem and clearCheck return early, and no adapter is created.
     */
    private CategoryConfig mConfig;

    /**
     * Player and thumbnail video handed over by setVideo and exposed to the effects adapter
     * through its callback. Both are null until setVideo is called.
     */
    private VirtualVideoView mVirtualVideoView;
    private VirtualVideo mVirtualVideo;
    private OnSelectionListener mListener;

    /**
     * Raw, untyped result list shared by the model callback, the collection loaders, localRefresh
     * and the Handler. Every load path clears it before filling it, so it holds only the latest
     * result. For anim and isNone category types, it lacks the extra "none" entry the Handler adds
     * for the adapter.
     */
    private final ArrayList mDataList = new ArrayList();
    private SortModelEx mSortModel;
    /**
     * Message code for "results are ready in mDataList"; the message's obj carries the type or
     * category string that the load reported.
     */
    private final int MSG_DATA = 20;

    /**
     * Set to true by initAdapter and loadData, and cleared by the model callback's onData and
     * onFailed. onResume combines it with an empty-list check so that a second request is not
     * started while one is pending.
     */
    private boolean dataIsLoading = false;

    /**
     * Shortcut for a horizontal list with one span. For example, newInstance("stickers", url, api,
     * 2) builds a config with isHorizontal true, spanCount 1 and currentIndex 2.
     */
    public static DataSelectionFragment newInstance(String type,
                                                    String data, ISortApi sortApi,
                                                    int position) {
        return newInstance(type, data, sortApi, position, true, 1);
    }

    public static DataSelectionFragment newInstance(String type,
                                                    String data, ISortApi sortApi,
                                                    int position,
                                                    boolean isHorizontal,
                                                    int spanCount) {
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = data;
        config.sortApi = sortApi;
        // currentIndex plays no part in selection here; it is only echoed back as the position
        // argument of OnSelectionListener.onData.
        config.currentIndex = position;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        return newInstance(config);
    }

    public static DataSelectionFragment newInstance(CategoryConfig config) {

        // The config travels in the arguments Bundle as a Parcelable, so the framework can restore
        // it when it re-creates the fragment through the empty constructor.
        DataSelectionFragment fragment = new DataSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    public DataSelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        mHideFragment = false;
        super.onAttach(context);
        // Reading the config at attach time ensures it exists before onCreateView calls init. A
        // fragment created without newInstance keeps mConfig null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mConfig = bundle.getParcelable(PARAM_CONFIG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        // Cleared for each new view; init then raises it again through initAdapter and loadData.
        // As a result, the onResume that follows does not issue a second request while the first
        // is pending.
        dataIsLoading = false;
        init();
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when nothing is in flight and the last load produced no items, such as
        // after a failed request or an empty result. A non-empty list is kept as it is.
        if (!dataIsLoading && mDataList.size() == 0) {
            loadData();
        }
    }

    private void init() {
        if (mConfig == null)
            return;
        mRvData = $(R.id.rv_data);
        // Horizontal ani_subtitle, ani_sticker and doodleeffect lists get a CenterLayoutManager.
        // Other horizontal types get a horizontal grid, and vertical configs get an ordinary
        // vertical grid.
        if (mConfig.isHorizontal) {
            if ("ani_subtitle".equals(mConfig.type)
                    || "ani_sticker".equals(mConfig.type)
                    || "doodleeffect".equals(mConfig.type)) {
                /**居中*/
                mRvData.setLayoutManager(new CenterLayoutManager(getContext(),
                        RecyclerView.HORIZONTAL, false));
            } else {
                // With HORIZONTAL orientation, spanCount is the number of rows. For example,
                // spanCount 2 lays items out in two rows that scroll sideways, while the default 1
                // gives a single strip.
                GridLayoutManager gridLayoutManager =
                        new GridLayoutManager(getContext(),
                                mConfig.spanCount, RecyclerView.HORIZONTAL, false);
                mRvData.setLayoutManager(gridLayoutManager);
            }
        } else {
            // Vertical grid with spanCount columns per row, e.g. spanCount 4 puts four items on
            // each row.
            mRvData.setLayoutManager(
                    new GridLayoutManager(getContext(),
                            mConfig.spanCount));
        }
        // The order matters: loadData calls into mSortModel, so initModel must run first. The
        // adapter must also exist before data arrives, because the Handler chooses its branch by
        // which adapter field is non-null.
        initModel();
        initAdapter();
        loadData();
    }

    private void initModel() {
        String type = mConfig.type;
        ISortApi sortApi = mConfig.sortApi;
        // The callback captures the sortApi present at this moment. The model uses typeUrl and
        // dataUrl from the config to fetch data for this type.
        mSortModel = new SortModelEx(getContext(), mConfig.typeUrl, mConfig.dataUrl, type, new SortModel.DataCallBack() {
            @Override
            public void onFailed(String type) {
                Log.e(TAG, "onFailed: " + this);
                // Only the search category shows the not-found panel on failure. Other categories
                // just clear the loading flag, keeping the list and adapter contents they already
                // had.
                if ("search".equals(sortApi.getId()))
                    notFound();
                dataIsLoading = false;
            }

            private void notFound() {
                $(R.id.relSearchNotFound).setVisibility(View.VISIBLE);
                $(R.id.nestData).setVisibility(View.GONE);
                // The listener is told even when nothing loaded, receiving the current contents of
                // mDataList, which may be empty, together with this fragment's currentIndex.
                if (null != mListener) {
                    mListener.onData(mConfig.currentIndex, mDataList);
                }
            }

            @Override
            public void onData(List data, String type) {
                // The loading dialog is dismissed before the list is touched. A null or empty
                // result leaves mDataList empty rather than holding the previous items.
                SysAlertDialog.cancelLoadingDialog();
                mDataList.clear();
                if (data != null && data.size() > 0) {
                    mDataList.addAll(data);
                }
                // For the search category, an empty result swaps the data view for the not-found
                // panel, and a non-empty one restores the data view. Other categories leave both
                // views alone.
                if ("search".equals(sortApi.getId())) {
                    if (data == null || data.size() == 0) {
                        notFound();
                    } else {
                        $(R.id.relSearchNotFound).setVisibility(View.GONE);
                        $(R.id.nestData).setVisibility(View.VISIBLE);
                    }
                }
                dataIsLoading = false;
                // The adapter update is deferred to the Handler. The reported type rides along as
                // message.obj, and the sticker branches compare it with a fixed id string to set
                // audio-sticker mode.
                mHandler.obtainMessage(MSG_DATA, type).sendToTarget();
            }
        });
    }

    private void initAdapter() {
        if (mConfig == null)
            return;
        String type = mConfig.type;
        ISortApi sortApi = mConfig.sortApi;
        // Raised before any branch runs, so even types whose adapter creation bails out on a
        // missing context count as loading until loadData's request answers.
        dataIsLoading = true;
        if ("sub_title".equals(type)) {
            mSubtitleAdapter = new SubtitleAdapter(mContext, true, Glide.with(this));
            mSubtitleAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mSubtitleAdapter);
        } else if ("filter2".equals(type) || "filter_cube".equals(type)) {
            // A detached fragment gets no adapter here. With every adapter field null, the
            // dispatch methods and the Handler then do nothing.
            if (getContext() == null) return;
            mFilterAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
            mFilterAdapter.setEnableRepeatClick(true);
            // The category can supply a hex colour without the leading '#'; for example, "FF3366"
            // becomes "#FF3366" for the adapter's text background. Pads skip it, and
            // Color.parseColor throws IllegalArgumentException on a value it cannot parse.
            String bgcolor = sortApi.getBgColor();
            if (!TextUtils.isEmpty(bgcolor) && !SdkEntry.getSdkService().getUIConfig().isPad()) {
                mFilterAdapter.setTvBackColor(Color.parseColor("#" + bgcolor));
            }
            mFilterAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mFilterAdapter);
        } else if ("specialeffects".equals(type)) {
            if (getContext() == null) return;
            mEffectsAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
            // The effects adapter pulls the player and thumbnail video through this callback when
            // it needs them, so setVideo may be called after the adapter is built. Clicks report
            // the category string given by the adapter instead of a data object.
            mEffectsAdapter.setCallback(new EffectsDataAdapter.OnCallBack() {
                @Override
                public VirtualVideoView getPlayer() {
                    return mVirtualVideoView;
                }

                @Override
                public VirtualVideo getThumbVirtualVideo() {
                    return mVirtualVideo;
                }

                @Override
                public void onItemClick(int position, String category) {
                    if (mListener != null)
                        mListener.onItemClick(position, category, sortApi);
                }
            });
            mEffectsAdapter.setEnableRepeatClick(true);
            mRvData.setAdapter(mEffectsAdapter);
        } else if ("stickers".equals(type)) {
            mStickerAdapter = new StickerDataAdapter(mContext, true, Glide.with(this));
            mStickerAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mStickerAdapter);
        } else if ("effect_faceblock".equals(type)) {
            mShlterFromAdapter = new StickerDataAdapter(mContext, true, Glide.with(this));
            mShlterFromAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mShlterFromAdapter);
        } else if ("templatecover".equals(type)) {
            mCoverTemplateAdapter = new CoverTemplateAdapter(mContext, Glide.with(this));
            mCoverTemplateAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mCoverTemplateAdapter);
        } else if ("ani_sticker".equals(type)) {
            mStickerAnimAdapter = new AnimDataAdapter(mContext, Glide.with(this));
            mStickerAnimAdapter.setOnItemClickListener((position, data) -> {
                // Scrolls the clicked item into view before notifying the listener. In horizontal
                // mode, this list runs on the CenterLayoutManager set in init.
                mRvData.smoothScrollToPosition(position);
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mStickerAnimAdapter);
        } else if ("transition".equals(type)) {
            mTransitionAdapter = new TransitionAdapter(getContext(), Glide.with(this));
            mTransitionAdapter.setOnItemClickListener((position, data) -> {
                // A position of -1 from this adapter is dropped, so the listener never sees it.
                if (position != -1 && null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mTransitionAdapter);
        } else if ("text_template".equals(type)) {
            mSubtitleTemplateAdapter = new SubtitleTemplateAdapter(getContext(), Glide.with(this));
            mSubtitleTemplateAdapter.setOnItemClickListener((position, data) -> {
                // As with transitions, a click reported at position -1 is not forwarded.
                if (position != -1 && null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mSubtitleTemplateAdapter);
        } else if ("ani_subtitle".equals(type)) {
            mWordAnimAdapter = new AnimDataAdapter(mContext, Glide.with(this));
            mWordAnimAdapter.setOnItemClickListener((position, data) -> {
                mRvData.smoothScrollToPosition(position);
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mWordAnimAdapter);
        } else if ("animate".equals(type)) {
            mMediaAnimAdapter = new AnimDataAdapter(mContext, Glide.with(this));
            mMediaAnimAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mMediaAnimAdapter);
        } else if ("books_style".equals(type)) {
            mBooksAdapter = new BooksStyleAdapter(getContext(), Glide.with(this));
            mBooksAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mBooksAdapter);
        } else if ("cloud_video".equals(type)) {
            mMaterialAdapter = new MaterialLibraryAdapter(getContext(), Glide.with(this));
            mMaterialAdapter.setOnItemClickListener((position, data) -> {
                if (null != mListener) {
                    mListener.onItemClick(position, data, sortApi);
                }
            });
            mRvData.setAdapter(mMaterialAdapter);
        } else {
            // Any type without its own branch ends up here, including doodleeffect. hideName
            // selects the adapter class, and both adapters receive the whole config.
            if (mConfig.hideName) {
                mCategoryAdapter = new CategoryAdapter(getContext(), mConfig, Glide.with(this));
                mCategoryAdapter.setEnableRepeatClick(true);
                mCategoryAdapter.setOnItemClickListener((position, data) -> {
                    // Among the types reaching this branch, only horizontal doodleeffect gets a
                    // CenterLayoutManager from init. Therefore only that list scrolls to the
                    // clicked item.
                    if (mRvData.getLayoutManager() instanceof CenterLayoutManager)
                        mRvData.smoothScrollToPosition(position);
                    if (null != mListener) {
                        mListener.onItemClick(position, data, sortApi);
                    }
                });
                mRvData.setAdapter(mCategoryAdapter);
            } else {
                mCategoryNameAdapter = new CategoryNameAdapter(getContext(), mConfig, Glide.with(this));
                mCategoryNameAdapter.setEnableRepeatClick(true);
                mCategoryNameAdapter.setOnItemClickListener((position, data) -> {
                    if (mRvData.getLayoutManager() instanceof CenterLayoutManager)
                        mRvData.smoothScrollToPosition(position);
                    if (null != mListener) {
                        mListener.onItemClick(position, data, sortApi);
                    }
                });
                mRvData.setAdapter(mCategoryNameAdapter);
            }
        }
    }


    /**
     * Starts the load matching mConfig.type. Model calls answer through the callback built in
     * initModel. The 收藏 branches fill mDataList synchronously and post MSG_DATA themselves,
     * leaving the model out.
     */
    private void loadData() {
        if (mConfig == null)
            return;
        String type = mConfig.type;
        ISortApi sortApi = mConfig.sortApi;
        dataIsLoading = true;
        if ("sub_title".equals(type)) {
            mSortModel.getSubtitle(sortApi.getId());
        } else if ("filter2".equals(type) || "filter_cube".equals(type)) {
            // The filter, effects and sticker types treat a category named 收藏 as the user's
            // collection, read from CollectUtils. The message obj is that name instead of a type
            // from the model.
            if ((sortApi.getName()).equals("收藏")) {
                SysAlertDialog.cancelLoadingDialog();
                mDataList.clear();
                mDataList.addAll(CollectUtils.getCollectFilter());
                mHandler.obtainMessage(MSG_DATA, "收藏").sendToTarget();
            } else {
                mSortModel.getFilterData(sortApi.getType(), sortApi.getId(), sortApi.getName());
            }
        } else if ("specialeffects".equals(type)) {
            if ((sortApi.getName()).equals("收藏")) {
                SysAlertDialog.cancelLoadingDialog();
                mDataList.clear();
                mDataList.addAll(CollectUtils.getCollectEffect());
                mHandler.obtainMessage(MSG_DATA, "收藏").sendToTarget();
            } else {
                mSortModel.getEffectsData(sortApi.getId(), sortApi.getName());
            }
        } else if ("stickers".equals(type)) {
            if ((sortApi.getName()).equals("收藏")) {
                SysAlertDialog.cancelLoadingDialog();
                mDataList.clear();
                // localRefresh clears the list and adds the files found in the local sticker
                // folder, so local stickers come first and collected stickers are appended after
                // them.
                localRefresh();
                mDataList.addAll(CollectUtils.getCollectSticker());
                mHandler.obtainMessage(MSG_DATA, "收藏").sendToTarget();
            } else {
                mSortModel.getStickerData(sortApi.getId());
            }
        } else if ("effect_faceblock".equals(type)) {
            mSortModel.getShelterFromData(sortApi.getId());
        } else if ("templatecover".equals(type)) {
            mSortModel.getCoverTemplate(sortApi.getId());
        } else if ("ani_sticker".equals(type)) {
            mSortModel.getStickerAnim(sortApi.getId(), sortApi.getName());
        } else if ("transition".equals(type)) {
            mSortModel.getTransition(getContext(), sortApi.getId());
        } else if ("text_template".equals(type)) {
            mSortModel.getSubtitleTemplate(sortApi.getId());
        } else if ("ani_subtitle".equals(type)) {
            mSortModel.getWordAnim(sortApi.getId(), sortApi.getName());
        } else if ("animate".equals(type)) {
            // The category's type string is parsed as a number here. A non-numeric value throws
            // NumberFormatException from loadData.
            mSortModel.getNewAnim(sortApi.getId(), Integer.parseInt(sortApi.getType()));
        } else if ("books_style".equals(type)) {
            mSortModel.getBooksStyle(sortApi.getId());
        } else if ("cloud_video".equals(type)) {
            // For the search category of cloud_video, the category name is sent as the query with
            // the flag true. Any other category sends its id with the flag false.
            if ("search".equals(sortApi.getId()))
                mSortModel.getMaterial(true, sortApi.getName());
            else
                mSortModel.getMaterial(false, sortApi.getId());
        } else {
            // Fallback types pass the whole sortApi, leaving the model to choose what to fetch.
            mSortModel.getCategory(sortApi);
        }

    }

    /**
     * Stores the player objects that the effects adapter's callback hands out. They can be set
     * before or after the adapter exists, because the callback reads the fields on each call.
     */
    public void setVideo(VirtualVideoView virtualVideoView, VirtualVideo virtualVideo) {
        mVirtualVideoView = virtualVideoView;
        mVirtualVideo = virtualVideo;
    }

    /**
     * 用户点击的某个下标
     */
    public void onDown(int pos) {
        // Forwards a download start to the active adapter. The sticker and face block branches go
        // ahead only if the item's view is currently laid out.
        if (mSubtitleAdapter != null) {
            mSubtitleAdapter.startDown(pos);
        } else if (mFilterAdapter != null) {
            mFilterAdapter.startDown(pos);
        } else if (mStickerAdapter != null) {
            if (mRvData.getLayoutManager() != null) {
                // findViewByPosition returns null for positions that have no attached view, for
                // example items scrolled off screen. Such a download request is ignored.
                View view = mRvData.getLayoutManager().findViewByPosition(pos);
                if (view == null)
                    return;
                mStickerAdapter.startDown(pos);
            }
        } else if (mShlterFromAdapter != null) {
            if (mRvData.getLayoutManager() != null) {
                View view = mRvData.getLayoutManager().findViewByPosition(pos);
                if (view == null)
                    return;
                mShlterFromAdapter.startDown(pos);
            }
        } else if (mStickerAnimAdapter != null) {
            mStickerAnimAdapter.startDown(pos);
        } else if (mTransitionAdapter != null) {
            mTransitionAdapter.startDown(pos);
        } else if (mEffectsAdapter != null) {
            mEffectsAdapter.startDown(pos);
        } else if (mSubtitleTemplateAdapter != null) {
            mSubtitleTemplateAdapter.startDown(pos);
        } else if (mWordAnimAdapter != null) {
            mWordAnimAdapter.startDown(pos);
        } else if (mMediaAnimAdapter != null) {
            mMediaAnimAdapter.startDown(pos);
        } else if (mBooksAdapter != null) {
            mBooksAdapter.startDown(pos);
        } else if (mMaterialAdapter != null) {
            mMaterialAdapter.startDown(pos);
        } else if (mCategoryAdapter != null) {
            mCategoryAdapter.startDown(pos);
        } else if (mCategoryNameAdapter != null) {
            mCategoryNameAdapter.startDown(pos);
        } else if (mCoverTemplateAdapter != null) {
            mCoverTemplateAdapter.startDown(pos);
        }
    }

    /**
     * 设置选中项
     *
     * @return 是否设置成功
     */
    public boolean setCheckItem(String id, int position) {
        // Returns true only when id equals this fragment's category id. In any other case, the
        // selection is cleared instead. For example, with category id "12", ("12", 3) selects item
        // 3 and returns true, while ("7", 3) calls setIndexImp(-1) and returns false.
        if (mConfig == null)
            return false;
        boolean b = false;
        ISortApi sortApi = mConfig.sortApi;
        if (id != null && id.equals(sortApi.getId())) {
            b = true;
        } else {
            position = -1;
        }
        setIndexImp(position);
        return b;
    }

    /**
     * 清除选中状态
     *
     * @param id 用于检查
     * @return 是否在控制范围内
     */
    public boolean clearCheck(String id) {
        if (mConfig == null)
            return false;
        ISortApi sortApi = mConfig.sortApi;
        // TextUtils.equals treats two nulls as equal. A null id therefore clears only a fragment
        // whose category id is also null, and any mismatch leaves the selection alone and returns
        // false.
        if (!TextUtils.equals(id, sortApi.getId()))
            return false;
        setIndexImp(-1);
        return true;
    }

    /**
     * Applies a selection index to the active adapter and scrolls to the position the adapter
     * reports afterwards. That position can differ from the one requested, e.g. -1 after a clear.
     */
    private void setIndexImp(int position) {
        if (mSubtitleAdapter != null) {
            mSubtitleAdapter.setChecked(position);
            scrollToPosition(mSubtitleAdapter.getChecked());
        } else if (mFilterAdapter != null) {
            mFilterAdapter.setChecked(position);
            scrollToPosition(mFilterAdapter.getChecked());
        } else if (mEffectsAdapter != null) {
            mEffectsAdapter.setChecked(position);
            scrollToPosition(mEffectsAdapter.getChecked());
        } else if (mStickerAdapter != null) {
            mStickerAdapter.setChecked(position);
            scrollToPosition(mStickerAdapter.getChecked());
        } else if (mShlterFromAdapter != null) {
            mShlterFromAdapter.setChecked(position);
            scrollToPosition(mShlterFromAdapter.getChecked());
        } else if (mTransitionAdapter != null) {
            mTransitionAdapter.setChecked(position);
            scrollToPosition(mTransitionAdapter.getChecked());
        } else if (mStickerAnimAdapter != null) {
            mStickerAnimAdapter.setChecked(position);
            scrollToPosition(mStickerAnimAdapter.getChecked());
        } else if (mSubtitleTemplateAdapter != null) {
            mSubtitleTemplateAdapter.setChecked(position);
            scrollToPosition(mSubtitleTemplateAdapter.getChecked());
        } else if (mWordAnimAdapter != null) {
            mWordAnimAdapter.setChecked(position);
            scrollToPosition(mWordAnimAdapter.getChecked());
        } else if (mMediaAnimAdapter != null) {
            mMediaAnimAdapter.setChecked(position);
            scrollToPosition(mMediaAnimAdapter.getChecked());
        } else if (mBooksAdapter != null) {
            mBooksAdapter.setChecked(position);
            scrollToPosition(mBooksAdapter.getChecked());
        } else if (mMaterialAdapter != null) {
            mMaterialAdapter.setChecked(position);
            scrollToPosition(mMaterialAdapter.getChecked());
        } else if (mCategoryAdapter != null) {
            mCategoryAdapter.startDown(position);
            scrollToPosition(mCategoryAdapter.getChecked());
        } else if (mCategoryNameAdapter != null) {
            mCategoryNameAdapter.setChecked(position);
            scrollToPosition(mCategoryNameAdapter.getChecked());
        } else if (mCoverTemplateAdapter != null) {
            mCoverTemplateAdapter.setChecked(position);
            scrollToPosition(mCoverTemplateAdapter.getChecked());
        }
    }

    /**
     * Selects by item path. Each branch asks the adapter for the path's index, sets it as checked
     * and scrolls to the checked position the adapter reports.
     */
    public void setCheckItem(String path) {
        if (mSubtitleAdapter != null) {
            int pos = mSubtitleAdapter.getPosition(path);
            mSubtitleAdapter.setChecked(pos);
            scrollToPosition(mSubtitleAdapter.getChecked());
        } else if (mFilterAdapter != null) {
            int pos = mFilterAdapter.getPosition(path);
            mFilterAdapter.setChecked(pos);
            scrollToPosition(mFilterAdapter.getChecked());
        } else if (mEffectsAdapter != null) {
            int pos = mEffectsAdapter.getPosition(path);
            mEffectsAdapter.setChecked(pos);
            scrollToPosition(mEffectsAdapter.getChecked());
        } else if (mStickerAdapter != null) {
            int pos = mStickerAdapter.getPosition(path);
            mStickerAdapter.setChecked(pos);
            scrollToPosition(mStickerAdapter.getChecked());
        } else if (mShlterFromAdapter != null) {
            int pos = mShlterFromAdapter.getPosition(path);
            mShlterFromAdapter.setChecked(pos);
            scrollToPosition(mShlterFromAdapter.getChecked());
        } else if (mTransitionAdapter != null) {
            mTransitionAdapter.setChecked(mTransitionAdapter.getPosition(path));
            scrollToPosition(mTransitionAdapter.getChecked());
        } else if (mStickerAnimAdapter != null) {
            mStickerAnimAdapter.setChecked(mStickerAnimAdapter.getPosition(path));
            scrollToPosition(mStickerAnimAdapter.getChecked());
        } else if (mSubtitleTemplateAdapter != null) {
            mSubtitleTemplateAdapter.setChecked(mSubtitleTemplateAdapter.getPosition(path));
            scrollToPosition(mSubtitleTemplateAdapter.getChecked());
        } else if (mWordAnimAdapter != null) {
            mWordAnimAdapter.setChecked(mWordAnimAdapter.getPosition(path));
            scrollToPosition(mWordAnimAdapter.getChecked());
        } else if (mMediaAnimAdapter != null) {
            mMediaAnimAdapter.setChecked(mMediaAnimAdapter.getPosition(path));
            scrollToPosition(mMediaAnimAdapter.getChecked());
        } else if (mCoverTemplateAdapter != null) {
            mCoverTemplateAdapter.setChecked(mCoverTemplateAdapter.getPosition(path));
            scrollToPosition(mCoverTemplateAdapter.getChecked());
        } else if (mCategoryAdapter != null) {
            mCategoryAdapter.setChecked(mCategoryAdapter.getPosition(path));
            scrollToPosition(mCategoryAdapter.getChecked());
        } else if (mCategoryNameAdapter != null) {
            mCategoryNameAdapter.setChecked(mCategoryNameAdapter.getPosition(path));
            scrollToPosition(mCategoryNameAdapter.getChecked());
        }
    }

    /**
     * Passes per-item download or registration state to whichever anim adapter exists; other types
     * ignore the call. The meaning of the flags is defined by AnimDataAdapter.updateItem.
     */
    public void updateAnim(String path, int down, boolean korx, boolean kori, int length) {
        if (mWordAnimAdapter != null) {
            mWordAnimAdapter.updateItem(path, down, korx, kori, length);
        } else if (mMediaAnimAdapter != null) {
            mMediaAnimAdapter.updateItem(path, down, korx, kori, length);
        } else if (mStickerAnimAdapter != null) {
            mStickerAnimAdapter.updateItem(path, down, korx, kori, length);
        }
    }

    /**
     * 移动到最后的位置
     */
    public void scrollToPositionLast() {
        // Targets the last raw item, so an empty list gives -1. For anim types whose adapter has
        // an extra leading "none" entry, this index is one short of the adapter's last row.
        scrollToPosition(mDataList.size() - 1);
    }

    /**
     * 移动到指定位置
     *
     * @param position 需要移动到的位置
     */
    public void scrollToPosition(int position) {
        // Smooth scrolling is used only with a CenterLayoutManager and a position above 0.
        // Position 0, negative values and grid layouts jump instantly; for example, 0 with a
        // CenterLayoutManager jumps rather than animates.
        if (mRvData != null) {
            if (mRvData.getLayoutManager() instanceof CenterLayoutManager
                    && position > 0) {
                mRvData.smoothScrollToPosition(position);
            } else {
                mRvData.scrollToPosition(position);
            }
        }
    }

    /**
     * 获取当前选中项的数据
     *
     * @return 当前选中项的数据
     */
    public Object getCurrent() {
        // Returns the selected item, selecting the first one if nothing is selected. For example,
        // getChecked -1 gives cPos 0, so item 0 becomes checked and is returned; a checked value
        // of 5 is left as it is and item 5 is returned.
        if (mSubtitleAdapter != null) {
            int position = mSubtitleAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mSubtitleAdapter.setChecked(cPos);
            }
            return mSubtitleAdapter.getItem(cPos);
        } else if (mFilterAdapter != null) {
            int position = mFilterAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mFilterAdapter.setChecked(cPos);
            }
            return mFilterAdapter.getItem(cPos);
        } else if (mEffectsAdapter != null) {
            int position = mEffectsAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mEffectsAdapter.setChecked(cPos);
            }
            return mEffectsAdapter.getItem(cPos);
        } else if (mStickerAdapter != null) {
            int position = mStickerAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mStickerAdapter.setChecked(cPos);
            }
            return mStickerAdapter.getItem(cPos);
        } else if (mShlterFromAdapter != null) {
            int position = mShlterFromAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (cPos != position)
                mShlterFromAdapter.setChecked(cPos);
            return mShlterFromAdapter.getItem(cPos);
        } else if (mTransitionAdapter != null) {
            int position = mTransitionAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mTransitionAdapter.setChecked(cPos);
            }
            return mTransitionAdapter.getItem(cPos);
        } else if (mStickerAnimAdapter != null) {
            int position = mStickerAnimAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mStickerAnimAdapter.setChecked(cPos);
            }
            return mStickerAnimAdapter.getItem(cPos);
        } else if (mSubtitleTemplateAdapter != null) {
            int position = mSubtitleTemplateAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mSubtitleTemplateAdapter.setChecked(cPos);
            }
            return mSubtitleTemplateAdapter.getItem(cPos);
        } else if (mWordAnimAdapter != null) {
            int position = mWordAnimAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mWordAnimAdapter.setChecked(cPos);
            }
            return mWordAnimAdapter.getItem(cPos);
        } else if (mMediaAnimAdapter != null) {
            int position = mMediaAnimAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mMediaAnimAdapter.setChecked(cPos);
            }
            return mMediaAnimAdapter.getItem(cPos);
        } else if (mBooksAdapter != null) {
            int position = mBooksAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mBooksAdapter.setChecked(cPos);
            }
            return mBooksAdapter.getItem(cPos);
        } else if (mMaterialAdapter != null) {
            int position = mMaterialAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mMaterialAdapter.setChecked(cPos);
            }
            return mMaterialAdapter.getItem(cPos);
        } else if (mCategoryAdapter != null) {
            int position = mCategoryAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mCategoryAdapter.setChecked(cPos);
            }
            return mCategoryAdapter.getItem(cPos);
        } else if (mCategoryNameAdapter != null) {
            int position = mCategoryNameAdapter.getChecked();
            int cPos = Math.max(position, 0);
            if (position != cPos) {
                mCategoryNameAdapter.setChecked(cPos);
            }
            return mCategoryNameAdapter.getItem(cPos);
        }
        return null;
    }

    /**
     * 获取指定下标的数据对象
     *
     * @param position 指定下标
     * @return data
     */
    public Object getCurrent(int position) {
        // Scrolls first, then marks and returns the item at the given position. The range check is
        // left to the adapter's own setChecked and getItem.
        scrollToPosition(position);
        if (mSubtitleAdapter != null) {
            mSubtitleAdapter.setChecked(position);
            return mSubtitleAdapter.getItem(position);
        } else if (mFilterAdapter != null) {
            mFilterAdapter.setChecked(position);
            return mFilterAdapter.getItem(position);
        } else if (mEffectsAdapter != null) {
            mEffectsAdapter.setChecked(position);
            return mEffectsAdapter.getItem(position);
        } else if (mStickerAdapter != null) {
            mStickerAdapter.setChecked(position);
            return mStickerAdapter.getItem(position);
        } else if (mShlterFromAdapter != null) {
            mShlterFromAdapter.setChecked(position);
            return mShlterFromAdapter.getItem(position);
        } else if (mTransitionAdapter != null) {
            mTransitionAdapter.setChecked(position);
            return mTransitionAdapter.getItem(position);
        } else if (mStickerAnimAdapter != null) {
            mStickerAnimAdapter.setChecked(position);
            return mStickerAnimAdapter.getItem(position);
        } else if (mSubtitleTemplateAdapter != null) {
            mSubtitleTemplateAdapter.setChecked(position);
            return mSubtitleTemplateAdapter.getItem(position);
        } else if (mWordAnimAdapter != null) {
            mWordAnimAdapter.setChecked(position);
            return mWordAnimAdapter.getItem(position);
        } else if (mMediaAnimAdapter != null) {
            mMediaAnimAdapter.setChecked(position);
            return mMediaAnimAdapter.getItem(position);
        } else if (mBooksAdapter != null) {
            mBooksAdapter.setChecked(position);
            return mBooksAdapter.getItem(position);
        } else if (mMaterialAdapter != null) {
            mMaterialAdapter.setChecked(position);
            return mMaterialAdapter.getItem(position);
        } else if (mCategoryAdapter != null) {
            mCategoryAdapter.setChecked(position);
            return mCategoryAdapter.getItem(position);
        } else if (mCategoryNameAdapter != null) {
            mCategoryNameAdapter.setChecked(position);
            return mCategoryNameAdapter.getItem(position);
        } else if (mCoverTemplateAdapter != null) {
            mCoverTemplateAdapter.setChecked(position);
            return mCoverTemplateAdapter.getItem(position);
        }
        return null;
    }

    /**
     * 获取指定数据的下标
     *
     * @param path 数据路径
     * @return 对应数据的下标
     */
    public int getPosition(String path) {
        // Looks up the index of a path in the active adapter. It returns -1 when no adapter is
        // tested here or the adapter cannot find the path.
        if (mSubtitleAdapter != null) {
            return mSubtitleAdapter.getPosition(path);
        } else if (mFilterAdapter != null) {
            return mFilterAdapter.getPosition(path);
        } else if (mEffectsAdapter != null) {
            return mEffectsAdapter.getPosition(path);
        } else if (mStickerAdapter != null) {
            return mStickerAdapter.getPosition(path);
        } else if (mShlterFromAdapter != null) {
            return mShlterFromAdapter.getPosition(path);
        } else if (mTransitionAdapter != null) {
            return mTransitionAdapter.getPosition(path);
        } else if (mStickerAnimAdapter != null) {
            return mStickerAnimAdapter.getPosition(path);
        } else if (mSubtitleTemplateAdapter != null) {
            return mSubtitleTemplateAdapter.getPosition(path);
        } else if (mWordAnimAdapter != null) {
            return mWordAnimAdapter.getPosition(path);
        } else if (mMediaAnimAdapter != null) {
            return mMediaAnimAdapter.getPosition(path);
        } else if (mCoverTemplateAdapter != null) {
            return mCoverTemplateAdapter.getPosition(path);
        }
        return -1;
    }

    /**
     * 获取数据长度
     */
    public int getNum() {
        // Counts the raw loaded items, not the adapter rows. For example, five loaded animations
        // give an anim adapter six rows (with "none"), while this method returns 5.
        return mDataList.size();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued MSG_DATA so the Handler cannot feed adapters or call the listener after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Each adapter that was created is shut down with closeDown. The model is then recycled.
        if (mTransitionAdapter != null) {
            mTransitionAdapter.closeDown();
        }
        if (mStickerAdapter != null) {
            mStickerAdapter.closeDown();
        }
        if (mShlterFromAdapter != null) {
            mShlterFromAdapter.closeDown();
        }
        if (mStickerAnimAdapter != null) {
            mStickerAnimAdapter.closeDown();
        }
        if (mEffectsAdapter != null) {
            mEffectsAdapter.closeDown();
        }
        if (mSubtitleTemplateAdapter != null) {
            mSubtitleTemplateAdapter.closeDown();
        }
        if (mWordAnimAdapter != null) {
            mWordAnimAdapter.closeDown();
        }
        if (mMediaAnimAdapter != null) {
            mMediaAnimAdapter.closeDown();
        }
        if (mBooksAdapter != null) {
            mBooksAdapter.closeDown();
        }
        if (mMaterialAdapter != null) {
            mMaterialAdapter.closeDown();
        }
        if (mCategoryAdapter != null) {
            mCategoryAdapter.closeDown();
        }
        if (mCategoryNameAdapter != null) {
            mCategoryNameAdapter.closeDown();
        }
        if (mSubtitleAdapter != null) {
            mSubtitleAdapter.closeDown();
        }
        if (mFilterAdapter != null) {
            mFilterAdapter.closeDown();
        }
        if (mCoverTemplateAdapter != null) {
            mCoverTemplateAdapter.closeDown();
        }
        if (mSortModel != null) {
            mSortModel.recycle();
        }
    }

    /**
     * The Handler is built at field initialisation with the Looper of the thread that constructs
     * the fragment. Every MSG_DATA is processed there, in posting order.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_DATA:
                    // Each branch copies mDataList into a list typed for its adapter. An element
                    // of another class makes the cast throw ClassCastException, so the model must
                    // return the class this adapter expects.
                    if (mSubtitleAdapter != null) {
                        ArrayList<StyleInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((StyleInfo) mDataList.get(i));
                        }
                        mSubtitleAdapter.addAll(dataList, -1);
                    } else if (mCoverTemplateAdapter != null) {
                        mCoverTemplateAdapter.addStyles(mDataList, -1);
                    } else if (mFilterAdapter != null) {
                        ArrayList<WebFilterInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((WebFilterInfo) mDataList.get(i));
                        }
                        mFilterAdapter.addAll(dataList, -1);
                    } else if (mEffectsAdapter != null) {
                        ArrayList<EffectFilterInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((EffectFilterInfo) mDataList.get(i));
                        }
                        mEffectsAdapter.addAll(dataList, -1);
                    } else if (mStickerAdapter != null) {
                        ArrayList<StyleInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((StyleInfo) mDataList.get(i));
                        }
                        // message.obj is compared against a fixed id string to turn the adapter's
                        // audio-sticker mode on or off. For a 收藏 load, obj is that name, so audio
                        // mode is off.
                        boolean audio = "54119054".equals((String) message.obj);
                        mStickerAdapter.setAudioSticker(audio);
                        mStickerAdapter.addStyles(dataList, -1);
                    } else if (mShlterFromAdapter != null) {
                        ArrayList<StyleInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((StyleInfo) mDataList.get(i));
                        }
                        boolean audio = "54119054".equals((String) message.obj);
                        mShlterFromAdapter.setAudioSticker(audio);
                        mShlterFromAdapter.addStyles(dataList, -1);
                    } else if (mTransitionAdapter != null) {
                        ArrayList<TransitionInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((TransitionInfo) mDataList.get(i));
                        }
                        mTransitionAdapter.addData(dataList, -1);
                    } else if (mStickerAnimAdapter != null) {
                        ArrayList<AnimInfo> dataList = new ArrayList<>();
                        // The anim lists start with a synthetic "none" item that has no path,
                        // using the grey "none" drawable's resource id as a string for its icon.
                        // Adapter row 0 is therefore this entry, and raw item i sits at row i + 1.
                        AnimInfo none = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                        dataList.add(none);
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((AnimInfo) mDataList.get(i));
                        }
                        mStickerAnimAdapter.addStyles(dataList);
                    } else if (mSubtitleTemplateAdapter != null) {
                        ArrayList<WordTemplateInfo> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((WordTemplateInfo) mDataList.get(i));
                        }
                        mSubtitleTemplateAdapter.addAll(dataList, -1);
                    } else if (mWordAnimAdapter != null) {
                        ArrayList<AnimInfo> dataList = new ArrayList<>();
                        AnimInfo none = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                        dataList.add(none);
                        for (int i = 0; i < mDataList.size(); i++) {
                            AnimInfo styleInfo = (AnimInfo) mDataList.get(i);
                            // Names the config marks as hidden are left out. For downloaded
                            // animations, registration data from TemplateUtils supplies the anim
                            // id, the flag and paint mode; if no registration is found, the item
                            // is added unchanged.
                            if (mConfig.hideName(styleInfo.getName()))
                                continue;
                            if (styleInfo.isDownloaded()) {
                                RegisteredInfo registeredInfo = TemplateUtils.getRegisteredAnim(styleInfo);
                                if (registeredInfo != null) {
                                    styleInfo.setAnimId(registeredInfo.getRegisterId(), registeredInfo.isKok());
                                    styleInfo.setPaintMode(registeredInfo.isPaintMode());
                                }
                            }
                            dataList.add(styleInfo);
                        }
                        mWordAnimAdapter.addStyles(dataList);
                    } else if (mMediaAnimAdapter != null) {
                        ArrayList<AnimInfo> dataList = new ArrayList<>();
                        AnimInfo none = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                        dataList.add(none);
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((AnimInfo) mDataList.get(i));
                        }
                        mMediaAnimAdapter.addStyles(dataList);
                    } else if (mBooksAdapter != null) {
                        ArrayList<ImageBean> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((ImageBean) mDataList.get(i));
                        }
                        mBooksAdapter.addAll(dataList, -1);
                    } else if (mMaterialAdapter != null) {
                        ArrayList<MaterialLibrary> dataList = new ArrayList<>();
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((MaterialLibrary) mDataList.get(i));
                        }
                        mMaterialAdapter.addAll(dataList);
                    } else if (mCategoryAdapter != null) {
                        ArrayList<ICategoryApi> dataList = new ArrayList<>();
                        // With isNone set, a "none" category with id "-1" is placed first and
                        // selected initially (index 0). Without it, the list starts with nothing
                        // selected (-1).
                        if (mConfig.isNone) {
                            ICategoryApi none = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                            none.setId("-1");
                            dataList.add(none);
                        }
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((ICategoryApi) mDataList.get(i));
                        }
                        mCategoryAdapter.addAll(dataList, mConfig.isNone ? 0 : -1);
                    } else if (mCategoryNameAdapter != null) {
                        ArrayList<ICategoryApi> dataList = new ArrayList<>();
                        if (mConfig.isNone) {
                            ICategoryApi none = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                            none.setId("-1");
                            dataList.add(none);
                        }
                        for (int i = 0; i < mDataList.size(); i++) {
                            dataList.add((ICategoryApi) mDataList.get(i));
                        }
                        mCategoryNameAdapter.addAll(dataList, mConfig.isNone ? 0 : -1);
                    }
                    // Runs after whichever branch fed the adapter. The listener receives the raw
                    // list without any added "none" entry, together with the config's
                    // currentIndex.
                    if (null != mListener) {
                        mListener.onData(mConfig.currentIndex, mDataList);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // here by default.
            return false;
        }
    });

    /**
     * Only one listener is kept; a later call replaces it. Item clicks and data reports are
     * dropped while it is null.
     */
    public void setListener(OnSelectionListener listener) {
        mListener = listener;
    }

    /**
     * Receives clicks with the position, the clicked object and this fragment's category, plus
     * each data report with the config's currentIndex and the raw list.
     */
    public interface OnSelectionListener {
        void onItemClick(int position, Object data, ISortApi sortApi);

        void onData(int position, ArrayList dataList);
    }

    /**
     * Reloads the collected items for a sticker, filter or effects fragment and posts MSG_DATA.
     * The category name is not checked, so whichever of these fragments it is called on shows
     * collected items afterwards.
     */
    public void collectRefresh() {
        if (mStickerAdapter != null) {
            mDataList.clear();
            localRefresh();
            mDataList.addAll(CollectUtils.getCollectSticker());
            mHandler.obtainMessage(MSG_DATA, "收藏").sendToTarget();
        } else if (mFilterAdapter != null) {
            mDataList.clear();
            mDataList.addAll(CollectUtils.getCollectFilter());
            mHandler.obtainMessage(MSG_DATA, "收藏").sendToTarget();
        } else if (mEffectsAdapter != null) {
            mDataList.clear();
            mDataList.addAll(CollectUtils.getCollectEffect());
            mHandler.obtainMessage(MSG_DATA, "收藏").sendToTarget();
        }
    }

    /**
     * Replaces mDataList with the files in the local sticker folder. It posts nothing itself, so
     * its callers post MSG_DATA after adding any further items.
     */
    public void localRefresh() {
        SysAlertDialog.cancelLoadingDialog();
        mDataList.clear();
        getLocalSticker();
    }

    /**
     * Skips hidden entries in the sticker folder; on Android's Linux file system, these are names
     * starting with a dot.
     */
    private FileFilter mFileFilter = file -> !file.isHidden();

    private void getLocalSticker() {
        // listFiles returns null when the path is not a readable directory. In that case, the list
        // stays as localRefresh left it, which is empty.
        File[] files = new File(PathUtils.getRdStickerLocal()).listFiles(mFileFilter);
        // the local sticker directory may not exist yet
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Each visible file becomes a local StyleInfo whose icon and local path are both the
            // file's absolute path. Files are added in the order listFiles returns them.
            StyleInfo info = new StyleInfo(false, false);
            info.icon = file.getAbsolutePath();
            info.mlocalpath = info.icon;
            info.setLocal(true);
            mDataList.add(info);
        }

    }

}
