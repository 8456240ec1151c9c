/*
 * Lets the user choose a sticker for a video edit and places it in the editor, either from
 * downloaded categories or from a picture or video in the device album. The category list is
 * loaded through SortModelEx from the URLs in the arguments, and its onSort result fills
 * mISortApis. That list drives both the horizontal category strip (SortAdapter) and the ViewPager2
 * pages (EditDataPageAdapter), which stay in step through mCurFragmentItem and mCurrentID. A
 * chosen item goes through startEdit, which creates or updates the StickerInfo in mCurrentInfo,
 * and then through addSticker and bindLiteList, which export it onto the listener's VirtualVideo.
 * onBackPressed commits or discards mCurrentInfo and resets the per-session flags.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.database.LocalStickerData;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.Log;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * 贴图
 */
public class StickerFragment extends BaseFragment {
    /**
     * Category list, cleared and refilled on each successful onSort. The code treats a pager
     * position, a category-strip position and an index into this list as the same number.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private CustomLoadingView mLoadingView;
    private ViewPager2 mViewPager;
    private SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;
    private RecyclerView mRvStickerSort;
    private SortModelEx mStickerModel;
    /**
     * Read from the arguments in onAttach; if either is empty, init shows an error and never
     * creates mStickerModel.
     */
    private String mDataUrl, mTypeUrl;
    private int mMinVer;
    /**
     * Set through setPadCover; it only hides menu_bottom when the pad layout is used, and it only
     * has an effect if called before onCreateView.
     */
    private boolean isPadCover = false;
    public static final String STICKER_IMAGE = "sticker_image";
    private static final String TYPE_URL = "param_type_url";
    private static final String DATA_URL = "param_data_url";
    private static final String MIN_VER = "param_min_ver";
    private static final String MODE_COVER = "mode_cover";

    /**
     * The four values go into the arguments bundle and are read back in onAttach. With
     * isCoverSticker true, onAttach does not take the listener from the context, so the caller
     * must supply it through setListener.
     */
    public static StickerFragment newInstance(String typeUrl, String dataUrl, int min_ver, boolean isCoverSticker) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString(TYPE_URL, typeUrl);
        args.putString(DATA_URL, dataUrl);
        args.putInt(MIN_VER, min_ver);
        args.putBoolean(MODE_COVER, isCoverSticker);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Required in cover mode. In the other mode, onAttach overwrites this value with the host
     * context cast to VideoHandlerListener.
     */
    public void setListener(VideoHandlerListener mListener) {
        this.mListener = mListener;
    }

    private VideoHandlerListener mListener;

    public void setPadCover() {
        this.isPadCover = true;
    }

    /**
     * Index of the category page currently shown, starting at 0. It is updated by strip clicks,
     * onPageSelected, onData and restoreSelect.
     */
    private int mCurFragmentItem = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments, every field keeps its default value and mListener is not assigned
        // here.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTypeUrl = arguments.getString(TYPE_URL);
            mDataUrl = arguments.getString(DATA_URL);
            mMinVer = arguments.getInt(MIN_VER);
            isCoverSticker = arguments.getBoolean(MODE_COVER);
            // In non-cover mode the host context must implement VideoHandlerListener, otherwise
            // this cast throws ClassCastException.
            if (!isCoverSticker) {
                mListener = (VideoHandlerListener) context;
            }
        }
    }

    private boolean mEdit = false;  //是否为编辑已有贴纸
    private String mCurrentID;
    private String mCheckID;
    /**
     * Becomes true once a downloaded style has been applied in startEdit; onBackPressed deletes a
     * new sticker that never reached this state.
     */
    private boolean mIsAddSuccess = false;
    /**
     * Set together with mEdit by onEditSticker, but only onBackPressed clears it, whereas
     * startEdit clears mEdit when it creates a new StickerInfo.
     */
    private boolean mIsEdit = false;
    private boolean isPad = false;
    /**
     * Sticker being added or edited in the current session; it is null between sessions and after
     * a failed time-range check in startEdit.
     */
    private StickerInfo mCurrentInfo;
    private EditDragHandler mDragHandler;
    private boolean isCoverSticker = false; //是否为封面贴纸
    private int stickerSize = -1;  //贴纸图层数量,传入增删或贴纸操作前的数量（有增删操作后，需要更新）
    private boolean isAdd = true;  //是否为贴纸添加（下次选择贴纸时需要判断是否能添加）
    /**
     * Guards the updateSticker call in startEdit's edit branch.
     */
    private boolean isRevise = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The assignment inside the condition both stores and tests the pad flag; pad shows 5
        // previews per page and the pad layout, phone shows 4.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            count = 5;
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_sticker, container, false);
        } else {
            count = 4;
            mRoot = inflater.inflate(R.layout.fragment_edit_sticker, container, false);
        }
        // Registered in onCreateView, which runs before the fragment starts, as AndroidX requires.
        // A clip result refreshes the current page's collect data, then applies the path about 100
        // ms later through albumSticker.
        mImageClipLauncher = registerForActivityResult(new ClipImageContract(), path -> {
            mPageAdapter.collectRefresh(mCurFragmentItem);
            mRoot.postDelayed(() -> {
                albumSticker(path);
            }, 100);
        });
        // Only the first selected item is used. Motion images and videos are applied directly,
        // while static images are cropped first. If MediaObject rejects the path, the exception is
        // logged and nothing is added.
        mAlbumLauncher = registerForActivityResult(new SelectMediaContract(), uriList -> {
            if (uriList != null && uriList.size() > 0) {
                String imagePath = uriList.get(0);
                try {
                    MediaObject mediaObject = new MediaObject(imagePath);
                    if (mediaObject.isMotionImage() || mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        mRoot.postDelayed(() -> {
                            albumSticker(imagePath);
                        }, 100);
                    } else {  // 静态图片先裁剪
                        if (clickListener != null) {
                            clickListener.onClipImage(imagePath);
                        } else {
                            mImageClipLauncher.launch(imagePath);
                        }
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

            }
        });
        // sort_none opens the album picker; btnSure commits the session through the same path as
        // the back key.
        $(R.id.sort_none).setOnClickListener(v -> onLocalSticker());
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_sticker);
        // initView must run first, because init uses the strip, the pager and the loading view
        // that initView looks up.
        initView();
        init();
        if (isPad && isPadCover) {
            $(R.id.menu_bottom).setVisibility(View.GONE);
        }
        return mRoot;
    }

    private void onLocalSticker() {
        // The result arrives in the mAlbumLauncher callback registered in onCreateView.
        mAlbumLauncher.launch(new SelectMediaContract.IParam(2, false));
    }

    private ClickListener clickListener;

    /**
     * Copies the media into the sticker folder as a StyleInfo and registers it with StickerUtils
     * and LocalStickerData, so that addSticker can later find it by style id and resource id. It
     * then pauses playback, applies the style through startEdit, and clears the page check by
     * setting mCheckPosition to -1.
     */
    public void albumSticker(String imagePath) {
        try {
            MediaObject mediaObject = new MediaObject(getContext(), imagePath);
            StyleInfo info = StickerUtils.getInstance().media2Sticker(getContext(), mediaObject, new File(PathUtils.getStickerPath()));//拷贝到项目
            StickerUtils.getInstance().putStyleInfo(info);
            // 替换原始文件到贴纸仓库
            LocalStickerData.getInstance().replace(info);
            mListener.onVideoPause();
            startEdit(info);
            mPageAdapter.setPosition(mCurrentID, mCheckPosition = -1);
            if (mDragHandler != null) {
                mDragHandler.onGetPosition(mListener.getCurrentPosition());
            }
            //增加图层
            if (mDragHandler != null && StickerUtils.getInstance().getStyleInfoList().size() - 1 >= 0) {
                if (isAdd) {
                    stickerSize++;
                    isAdd = false;
                }
                //增加一个贴纸图层
                mDragHandler.edit(stickerSize, EditDragHandler.TYPE_STICKER);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        // The same action string is matched in mReceiver. Registration needs a context, and
        // onDestroy unregisters the receiver.
        filter.addAction("Sticker_download_success");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        }

        mRvStickerSort.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, isPad));

        mRvStickerSort.setAdapter(mSortAdapter = new SortAdapter(mContext, Glide.with(this), true, false));
        mSortAdapter.setPoint();
        // Moves the pager to the clicked category and keeps the page adapter's check state and
        // scroll offset in step with the strip.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, id) -> {
            mRvStickerSort.smoothScrollToPosition(position);
            mCurrentID = id;
            // onPageSelected overwrites mCurFragmentItem during setCurrentItem.
            int oldItem = mCurFragmentItem;
            if (mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, true);
            }
            if (mPageAdapter != null) {
                mPageAdapter.setChecked(oldItem, position);
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
            // The category named "收藏" is reloaded through collectRefresh each time it becomes
            // current: here, in onPageSelected, in the empty click in onItemClick, and after a
            // clip result.
            if (mSortAdapter.getItem().getName().equals("收藏")) {
                mPageAdapter.collectRefresh(position);
            }
        });
        // Leaves mStickerModel null, so reloadLoading later returns false.
        if (TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        mStickerModel = new SortModelEx(getContext(),mTypeUrl,mDataUrl, "stickers", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String msg) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(msg);
            }

            @Override
            public void onSort(ArrayList<ISortApi> models) {
                // Each success replaces the list and rebuilds the pager; an empty result is
                // reported through onFailed with data_null instead.
                mISortApis.clear();
                ArrayList<ISortApi> list = new ArrayList<>();
                list.addAll(models);
                mSortAdapter.addAll(list, 1);
                mISortApis.addAll(list);
                if (mISortApis.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPager();
                }
            }
        });
        mStickerModel.getApiSort(mMinVer);
    }

    /**
     * Number of previews per page, passed to EditDataPageAdapter; onCreateView sets it before the
     * pager is built.
     */
    private int count = 4;  //每页预览的图片数量

    private void initView() {
        mRvStickerSort = $(R.id.sticker_sort);
        mViewPager = $(R.id.viewpager);
        mLoadingView = $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retries the same request with the same minimum version; this only works after
                // init has created the model.
                if (mStickerModel != null) {
                    mStickerModel.getApiSort(mMinVer);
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

    /**
     * Item index inside the current page; -1 means no item is checked. onStyleItem reads the
     * StyleInfo at this index.
     */
    private int mCheckPosition;

    /**
     * Rebuilds the page adapter from mISortApis; the previous adapter is recycled first. When a
     * sticker is being edited, the pager opens on that sticker's category, and a negative index
     * from getChecked is clamped to 0.
     */
    private void initPager() {
        mRvStickerSort.setVisibility(mISortApis.size() <= 0 ? View.GONE : View.VISIBLE);
        if (mPageAdapter != null) {
            mPageAdapter.recycler(); //回收
        }
        if (mCurrentInfo != null) {
            mSortAdapter.setCurrent(mCurrentInfo.getCategory());
            mCurFragmentItem = mSortAdapter.getChecked();
        }
        if (mCurFragmentItem < 0) {
            mCurFragmentItem = 0;
        }

        mPageAdapter = new EditDataPageAdapter(this, mISortApis, mDataUrl, "stickers", false, count, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                // A negative position with no data means a click after a refresh; it only reloads
                // the "收藏" page and selects nothing.
                if (position < 0 && data == null) {  //刷新后点击
                    if (mSortAdapter.getItem().getName().equals("收藏")) {
                        mPageAdapter.collectRefresh(mCurFragmentItem);
                    }
                    return;
                }

                // An existing sticker is checked at its own start time, a new one at the playhead;
                // if isCanAdd refuses, the click does nothing.
                int start;
                if (mCurrentInfo == null) {
                    start = mListener.getCurrentPosition();
                } else {
                    start = mCurrentInfo.getStart();
                }

                if (mListener.isCanAdd(start)) {
                    // The check on the previous category's page is cleared only when the new item
                    // belongs to a different category.
                    if (mCheckID != null && !TextUtils.equals(mCheckID, sort.getId())) {
                        mPageAdapter.clearLastCheck(mCheckID);
                    }
                    mCurrentID = sort.getId();

                    mCheckID = mCurrentID;
                    mCheckPosition = position;
                    StyleInfo info = (StyleInfo) data;
                    // Local items skip onStyleItem and go through albumSticker with their stored
                    // path, as album picks do.
                    if (info.isLocal()) {
                        albumSticker(info.mlocalpath);
                        return;
                    }
                    onStyleItem();
                }
            }

            @Override
            public void onData(int position, ArrayList list) {
                // Only the current page's data is acted on: it hides the loading view and, if the
                // edited sticker belongs to this category, restores its check the same way
                // restoreSelect does.
                if (position == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentID = mISortApis.get(position).getId();
                    if (mCurrentInfo != null && mCurrentInfo.getCategory().equals(mCurrentID)) {
                        mCheckID = mCurrentInfo.getCategory();
                        mSortAdapter.setCurrent(mCurrentInfo.getCategory());
                        int lastCheck = mSortAdapter.getChecked();
                        if (lastCheck >= 0) {
                            mPageAdapter.setChecked(mCurFragmentItem, lastCheck);
                            mCurFragmentItem = lastCheck;
                            mRvStickerSort.smoothScrollToPosition(lastCheck);
                        }
                        mViewPager.setCurrentItem(mCurFragmentItem, false);
                        mPageAdapter.setPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
                        mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
                    }
                }
            }
        });

        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The strip click handler saves the previous index before setCurrentItem, because
                // this callback overwrites it.
                mCurFragmentItem = position;
                mCurrentID = mISortApis.get(mCurFragmentItem).getId();
                mSortAdapter.setCurrent(mCurrentID);
                mRvStickerSort.smoothScrollToPosition(position);
                if (mSortAdapter.getItem().getName().equals("收藏")) {
                    mPageAdapter.collectRefresh(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setIsAdd() {
        this.isAdd = true;
    }

    public void setStickerSize(int stickerSize) {
        this.stickerSize = stickerSize;
    }

    /**
     * With a sticker being edited, selects its category and item. Otherwise it resets to the first
     * category with nothing checked and records the strip's current id as mCurrentID.
     */
    private void restoreSelect() {
        if(mCurrentInfo != null){
            mCheckID = mCurrentInfo.getCategory();
            mSortAdapter.setCurrent(mCurrentInfo.getCategory());
            int lastCheck = mSortAdapter.getChecked();

            if (lastCheck >= 0) {
                // Java evaluates the arguments left to right, so the first one is the old page
                // index and the second the new one. For example, with 0 and lastCheck 3, this
                // calls setChecked(0, 3) and leaves mCurFragmentItem at 3.
                mPageAdapter.setChecked(mCurFragmentItem, mCurFragmentItem = lastCheck);
                mRvStickerSort.smoothScrollToPosition(lastCheck);
            }
            mViewPager.setCurrentItem(mCurFragmentItem, false);
            mPageAdapter.setPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
            mCheckPosition = mPageAdapter.getPosition(mCurFragmentItem, mCurrentInfo.getResourceId());
        }else{
            mSortAdapter.setLastCheck(0);
            mRvStickerSort.smoothScrollToPosition(0);
            mViewPager.setCurrentItem(0, true);
            mPageAdapter.setChecked(mCurFragmentItem, 0);
            mPageAdapter.setPosition(mCurrentID = mSortAdapter.getCurrent(), -1);
            mPageAdapter.scrollToPosition(0, 0);
            mCurFragmentItem = 0;
        }
    }

    /**
     * 跟其它fragment通信，点击编辑框选中贴纸出现的编辑效果，设置拖动并显示贴图
     */
    public void onEditSticker(StickerInfo info) {
        // info may be null. Only the pad layout restores the selection right away; on the other
        // layout this happens in onHiddenChanged when the fragment is shown.
        this.mCurrentInfo = info;
        mEdit = true;
        mIsEdit = true;
        if (isPad && info != null && !isRestoreSelect) {
            mIsAddSuccess = false;
            isRestoreSelect = true;
            restoreSelect();
            isRunning = true;
        }
    }

    /**
     * mCurFragmentItem and mCheckPosition must point at the wanted item before this call, as the
     * item click handler and the receiver arrange. The drag handler then gets the playhead and the
     * current sticker.
     */
    private void onStyleItem() {
        mSortAdapter.setCurrent(mCurrentID);
        StyleInfo info = (StyleInfo) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        mListener.onVideoPause();
        startEdit(info);
        if (mDragHandler != null) {
            mDragHandler.onGetPosition(mListener.getCurrentPosition());
        }
        if (mDragHandler != null) {
            mDragHandler.editStickerInfo(mCurrentInfo);
        }
    }

    /**
     * 设置图层ID,方便编辑重新应用到轨道
     *
     * @param info StyleInfo
     */
    private void startEdit(StyleInfo info) {
        if (info == null) {
            return;
        }
        int size = 0;
        //判断是否有重新选择 判断是否添加为不可编辑状态
        if ((mCurrentInfo == null || isPad) && !mIsEdit) {
            mEdit = false;
            mCurrentInfo = new StickerInfo();
            // The range starts 50 units before the playhead, with a floor of 0, and lasts 3000,
            // clipped at the duration minus the theme tail. For example, playhead 1000, duration
            // 2500 and tail 500 give 950 to 2000. A playhead of 1980 gives 1930 to 2000, which is
            // under the 100 minimum, so the add fails.
            int startTime = mListener.getCurrentPosition() - 50;
            if (startTime < 0) {
                startTime = 0;
            }
            int endTime = startTime + 3000;
            //需要减片尾时长
            endTime = Math.min(endTime, mListener.getDuration() - mListener.getParamHandler().getThemeLast());
            if (endTime - startTime < 100) { // 需要考虑最小时长
                onToast(getString(R.string.add_failed));
                mCurrentInfo = null;
                return;
            }
            // When bound, the listener's index times replace the computed range; the
            // minimum-length check above has already run on the computed range.
            if (mListener.isBind()) {
                int[] indexTimes = mListener.getIndexTime();
                mCurrentInfo.setTimelineRange(indexTimes[0], indexTimes[1]);
            } else {
                mCurrentInfo.setTimelineRange(startTime, endTime);
            }
            mCurrentInfo.setId(Utils.getRandomId());

            // On pad the sticker goes into the parameter list at once, and the returned size is
            // the layer that cover mode later passes to edit. The other layout adds it in
            // onBackPressed.
            if (isPad) {
                size = mListener.getParamHandler().addSticker(mCurrentInfo, !mEdit);
                mListener.onEditSelectData(mCurrentInfo.getId());//添加横向时间轴
            }
            //显示名称
            mListener.updateName(mCurrentInfo.getId(), info.icon);
        } else if (mEdit && !isRevise) {
            // isRevise is set here and cleared in onBackPressed, so updateSticker runs at most once
            // per editing session on this path. Later calls only rename.
            isRevise = true;
            mListener.getParamHandler().updateSticker(mCurrentInfo);//更新列表
            //更新显示名称
            mListener.updateName(mCurrentInfo.getId(), info.icon);
        } else {
            mListener.updateName(mCurrentInfo.getId(), info.icon);
        }
        // Only downloaded styles are applied. Otherwise the page adapter's onDown is called, and
        // the "Sticker_download_success" receiver calls onStyleItem again while isRunning.
        if (info.isdownloaded) {
            mIsAddSuccess = true;
            mCurrentInfo.removeListLiteObject(mListener.getEditorVideo());
            mCurrentInfo.setStyleId(info.pid);
            mCurrentInfo.setCategory(info.category, info.icon);
            mCurrentInfo.setResourceId(info.resourceId);
            if (info.srcWidth > 0.0f && info.srcHeight > 0.0f) {
                // 按素材宽高比调整显示区域
                RectF rect = mCurrentInfo.getRectOriginal();
                if (rect != null && !rect.isEmpty()) {
                    double ratio = info.srcWidth / info.srcHeight;
                    float size1 = Math.max(rect.width(), rect.height());
                    PointF point = new PointF(rect.centerX(), rect.centerY());
                    float height = size1;
                    float width = size1;
                    if (ratio > 1) {
                        height = (float) (size1 / ratio);
                    } else {
                        width = (float) (size1 * ratio);
                    }
                    rect.set(point.x - width / 2f, point.y - height / 2f, point.x + width / 2f, point.y + height / 2f);
                }
            }
            // Only new stickers get an initial size: the style's own disf if it defines one,
            // otherwise getCustomSize(20).
            if (!mEdit) {
                if (info.isSetSizeW()) {
                    mCurrentInfo.setDisf(info.disf);
                } else {
                    mCurrentInfo.setDisf(getCustomSize(20));
                }
            }
            addSticker();  //添加
            //封面贴纸回调
            if (isCoverSticker) {
                //增加一个贴纸图层
                mDragHandler.edit(size, EditDragHandler.TYPE_STICKER);
            }
        } else {
            mPageAdapter.onDown(mCurFragmentItem, mCheckPosition);
        }
        // Previews from the sticker's start up to its end.
        mListener.onPreview(mCurrentInfo.getStart(), mCurrentInfo.getStart(), mCurrentInfo.getEnd());
    }

    /**
     * Clamps weight to 16..35 and maps it linearly onto 0.2..2.8. For example, weight 20 gives 0.2
     * + 2.6 × 4 / 19 ≈ 0.747, and any weight of 35 or more gives 2.8.
     */
    private float getCustomSize(int weight) {
        return 0.2f + 2.6f * (Math.min(35, Math.max(16, weight)) - 16) / 19f;
    }

    /**
     * 添加贴纸
     */
    private void addSticker() {
        // Looks the style up again in the StickerUtils registry by style id and resource id, and
        // binds the sticker only if that style is downloaded.
        if (mCurrentInfo == null)
            return;
        int styleId = mCurrentInfo.getStyleId();
        StyleInfo info = StickerUtils.getInstance().getStyleInfo(styleId, mCurrentInfo.getResourceId());
        if (info != null && info.isdownloaded) {
            // 添加到画布上
            bindLiteList(mCurrentInfo);
        } else {
            Log.e(TAG, "onSaveListener : error");
        }
    }

    /**
     * The preview aspect comes from the container size; for example, 1080×1920 gives 0.5625.
     * Existing objects are removed from the editor video before StickerExportHandler exports the
     * sticker again.
     */
    private void bindLiteList(StickerInfo stickerInfo) {
        if (stickerInfo == null)
            return;

        FrameLayout frameLayout = mListener.getContainer();
        int parentWidth = frameLayout.getWidth();
        int parentHeight = frameLayout.getHeight();
        stickerInfo.setPreviewAsp(parentWidth * 1.0f / parentHeight);
        stickerInfo.setParent((float) parentWidth, (float) parentHeight);
        VirtualVideo editorVideo = mListener.getEditorVideo();
        stickerInfo.removeListLiteObject(editorVideo);
        StickerExportHandler handler = new StickerExportHandler(mContext, stickerInfo, parentWidth, parentHeight);
        handler.export(editorVideo);
    }


    public void setDragHandler(EditDragHandler dragHandler) {
        this.mDragHandler = dragHandler;
    }

    private ActivityResultLauncher<String> mImageClipLauncher;
    private ActivityResultLauncher mAlbumLauncher;
    private boolean isRestoreSelect = false; // 是否恢复状态过

    /**
     * Runs once each time the fragment is shown, until onBackPressed clears isRestoreSelect. It is
     * posted so that it runs after the pager's pending work, and it sets isRunning so that
     * download broadcasts are handled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mPageAdapter != null && !isRestoreSelect) {
            mViewPager.post(() -> {
                isRestoreSelect = true;
                mIsAddSuccess = false;
                restoreSelect();
                isRunning = true;
            });
        }
    }

    @Override
    public int onBackPressed() {
        isRestoreSelect = false;
        if (mCurrentInfo != null) {
            if (!isPad && !mIsEdit) {
                mListener.getParamHandler().addSticker(mCurrentInfo, true);
            }
            if (!mEdit && !mIsAddSuccess && mCurrentInfo != null) {
                if (mListener.getParamHandler().deleteSticker(mCurrentInfo)) {
                    mListener.getParamHandler().onDeleteStep();
                }
            }

        }
        mListener.onSure(false);
        if (mCurrentInfo != null) {
            if (!isPad) {
                mListener.onSelectData(mCurrentInfo.getId());
            }
        }
        mCurrentInfo = null;
        isRunning = false;
        mIsEdit = false;
        isRevise = false;
        return -1;
    }

    /**
     * 贴纸排版界面删除贴纸
     */
    public void deleteSticker() {
        mDragHandler.onSave();
        if (mCurrentInfo != null) {
            mListener.getParamHandler().deleteSFSticker(mCurrentInfo);
            mListener.getParamHandler().onDeleteStep();
            mListener.getParamHandler().onSaveDraft(3);
            mCurrentInfo.removeListLiteObject(mListener.getEditorVideo());
        }
        mListener.getEditor().refresh();
        mCurrentInfo = null;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Handled only while isRunning. The item position comes from the broadcast, with -1 if
            // it is missing, and the category comes from the strip's current item.
            if (isRunning && TextUtils.equals("Sticker_download_success", action)) {
                mCheckPosition = intent.getIntExtra("downloaded_item_position", -1);
                mCurrentID = mSortAdapter.getItem().getId();
                mCheckID = mCurrentID;
                mPageAdapter.setPosition(mCurrentID, mCheckPosition);
                onStyleItem();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }

        // Recycled only when init got as far as creating the model.
        if(mStickerModel != null){
            mStickerModel.recycle();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * When set, static album images are handed to onClipImage instead of the fragment's own clip
     * launcher, so the fragment's clip callback, which calls albumSticker, does not run for them.
     */
    public interface ClickListener {
        void onClipImage(String filePath);
    }

    private FileFilter mFileFilter = file -> !file.isHidden();

}
