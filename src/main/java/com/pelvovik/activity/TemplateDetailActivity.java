/*
 * Shows a vertical, page-by-page feed of template previews from a list passed in the intent,
 * playing each page's video through GSYVideoManager as it becomes selected. initView builds the
 * RecyclerView and adapter first, initPage then hooks PageDataHandler and SortModel to that
 * adapter, and initSearch prepares the overlay that swaps mainDataLayout for searchDataLayout.
 * Paging goes PageDataHandler → queryDataImp → SortModel → onData, which replaces or extends the
 * adapter list. Tapping a template either downloads it or loads it into TemplateManager and opens
 * the book editor, media selection or editing. Request results come back through onActivityResult,
 * where a successful edit is passed back to the caller.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.BasePageAdapter;
import com.pelvovik.adapter.TemplateDetailAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.handler.SearchHelper;
import com.pelvovik.listener.OnViewPagerListener;
import com.pelvovik.listener.SearchCallback;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.LinearManager;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.utils.helper.PageDataHandler;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateDetailActivity extends BaseActivity {
    /**
     * Request code for the media picker; its result leads to onEdit once enough media came back.
     */
    private static final int CODE_MEDIA_SELECT = 300;
    /**
     * Request code shared by both editor launches; an OK result from it is forwarded to this
     * activity's caller.
     */
    private static final int CODE_EDIT = 301;

    /**
     * Intent extra keys written by newInstance and read in onCreate and initPage.
     */
    public static final String PARAM_DATA = "param_data";
    public static final String PARAM_POSITION = "param_ae_position";
    public static final String PARAM_CURRENT_PAGE = "param_current_page";
    public static final String PARAM_LAST_PAGE = "param_last_page";
    public static final String PARAM_SEARCH_TEXT = "param_search_text";
    public static final String PARAM_CATEGORY_ID = "param_category_id";
    public static final String PARAM_DATA_URL = "param_data_url";
    public static final String PARAM_BOOK = "param_book";

    /**
     * Extra key for the deluxe flag; newInstance writes it, but this activity never reads it back.
     */
    public static final String DELUXE = "deluxe";

    /**
     * The context is cast to Activity, so it must be an Activity. The result comes back to it
     * under requstCode, with a fade transition.
     */
    public static void newInstance(Context context, ArrayList<TemplateShowInfo> datas, int position, boolean deluxe, int current_page,
                                   int last_page, String searchText, String category_id, String data_url,boolean isbook, int requstCode) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(PARAM_POSITION, position);
        intent.putExtra(PARAM_DATA, datas);
        intent.putExtra(DELUXE, deluxe);
        intent.putExtra(PARAM_CURRENT_PAGE,current_page);
        intent.putExtra(PARAM_LAST_PAGE,last_page);
        intent.putExtra(PARAM_SEARCH_TEXT,searchText);
        intent.putExtra(PARAM_CATEGORY_ID,category_id);
        intent.putExtra(PARAM_DATA_URL,data_url);
        intent.putExtra(PARAM_BOOK,isbook);
        ((Activity) context).startActivityForResult(intent, requstCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
    /**
     * Leaves out the paging and search extras, so initPage falls back to page 1 of 1, and
     * queryDataImp queries by a null category id.
     */
    public static void newInstance(Context context, ArrayList<TemplateShowInfo> datas, int position, boolean deluxe, int requstCode) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra(PARAM_POSITION, position);
        intent.putExtra(PARAM_DATA, datas);
        intent.putExtra(DELUXE, deluxe);
        ((Activity) context).startActivityForResult(intent, requstCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
    //是否为pad设备
    public static boolean isPad(Context context) {
        // Masks out the screen-size bits of screenLayout, so both LARGE and XLARGE screens count
        // as pads.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Private copy of the intent list; it is the list first handed to the adapter.
     */
    private final ArrayList<TemplateShowInfo> mAEInfoList = new ArrayList<>();

    private RecyclerView mRvDetail;
    private TemplateDetailAdapter mDetailAdapter;
    private LinearManager mLinearManager;
    /**
     * Index to scroll to and autoplay on start; it defaults to 0.
     */
    private int mPosition;
    private PageDataHandler mPageDataHandler;
    private View ivUpPage;

    private SearchHelper mSearchHelper;
    private ViewGroup mSearchDataLayout;
    private ViewGroup mMainDataLayout;

    private String mSearchText;

    private SortModel mSortModel;

    private String mCategoryId;

    private String mDataUrl;
    /**
     * Chooses "templateapi_books" over "templateapi" in queryDataImp and is also passed to
     * SearchHelper.
     */
    private boolean mIsBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = CoreUtils.getMetrics(this);
        // Width-to-height ratio: 1080x1920 gives 0.5625 and can go full screen, while 1080x2340
        // gives about 0.46 and stays windowed. Full screen also needs CoreUtils to report a
        // virtual bar.
        float f = metrics.widthPixels / (metrics.heightPixels + 0.0f);
        if (f >= 0.5625f && CoreUtils.checkDeviceVirtualBar(this))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_template_detail);
        Intent intent = getIntent();
        ArrayList<TemplateShowInfo> list = intent.getParcelableArrayListExtra(PARAM_DATA);
        mPosition = intent.getIntExtra(PARAM_POSITION, 0);
        // With no templates there is nothing to page through, so the activity closes before any
        // view setup.
        if (list == null || list.size() == 0) {
            finish();
            return;
        }

        ivUpPage= $(R.id.ivUpPage);
        // The up-page hint starts animating at once; initPage's isLastItem callback later hides it
        // or restarts it.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.vemultitrack_template_up_page);
        ivUpPage.startAnimation(animation);

        mAEInfoList.addAll(list);
        mSearchText=getIntent().getStringExtra(PARAM_SEARCH_TEXT);
        mCategoryId=getIntent().getStringExtra(PARAM_CATEGORY_ID);
        mDataUrl=getIntent().getStringExtra(PARAM_DATA_URL);
        mIsBook=getIntent().getBooleanExtra(PARAM_BOOK,false);
        // Order matters: initPage uses mDetailAdapter, which only exists after initView.
        // initSearch sets the layout fields that onPause, onResume and onBackPressed read.
        initView();
        initPage();
        initSearch();
    }

    private void initSearch(){
        // Both the search text view and the helper's onSearch callback lead to the same layout
        // swap.
        $(R.id.tvSearch).setOnClickListener(v -> onSearchImp());
        mMainDataLayout= $(R.id.mainDataLayout);
        mSearchDataLayout= $(R.id.searchDataLayout);
        ClearEditText etSearch=findViewById(R.id.etSearch);
        // Search results are placed into searchDataLayout, the container id returned below.
        mSearchHelper=new SearchHelper(etSearch, this, mDataUrl,mIsBook,true, new SearchCallback() {
            @Override
            public void onSearch() {
                onSearchImp();
            }

            @Override
            public int getContainerViewId() {
                return R.id.searchDataLayout;
            }
        });

    }

    /**
     * In search mode the cancel text replaces the close button; both buttons call onBackPressed.
     */
    private void onSearchUI(boolean isSearch){
        $(R.id.btnClose).setVisibility(isSearch? View.GONE:View.VISIBLE);
        $(R.id.tvCancel).setVisibility(isSearch?View.VISIBLE:View.GONE);
    }

    private void onSearchImp(){
        onSearchUI(true);

        // Once main is hidden, the second check shows the search layout. It also shows it if main
        // was not visible to begin with.
        if(mMainDataLayout.getVisibility()==View.VISIBLE) mMainDataLayout.setVisibility(View.GONE);

        if(mMainDataLayout.getVisibility()!=View.VISIBLE)
            mSearchDataLayout.setVisibility(View.VISIBLE);
    }

    private void initPage(){
        // Without paging extras, both values default to 1.
        int current_page=getIntent().getIntExtra(PARAM_CURRENT_PAGE,1);
        int last_page=getIntent().getIntExtra(PARAM_LAST_PAGE,1);

        PageDataHandler.Callback mCallback=new PageDataHandler.Callback() {
            @Override
            public void queryData(int page) {
                queryDataImp(page);
            }

            @Override
            public void isLastItem(boolean isEnd) {
                 // At the end of the data the hint is hidden and its animation cleared. Otherwise
                 // it is re-shown and its animation restarted only if it was hidden, so a running
                 // animation is not reset.
                 if(isEnd){
                     ivUpPage.clearAnimation();
                     ivUpPage.setVisibility(View.GONE);

                 }else{
                     if(ivUpPage.getVisibility()!= View.VISIBLE){
                         ivUpPage.setVisibility(View.VISIBLE);

                         ivUpPage.startAnimation(AnimationUtils.loadAnimation(TemplateDetailActivity.this, R.anim.vemultitrack_template_up_page));
                     }
                 }
            }
        };

        mPageDataHandler=new PageDataHandler(mDetailAdapter,mCallback);
        mPageDataHandler.setPage(current_page,last_page);
        // The first page comes from the intent; the adapter also gets the handler's loading footer
        // state.
        mDetailAdapter.setList(mAEInfoList, mPageDataHandler.getLoading());
        mSortModel=new SortModel(this, null,mDataUrl, "videoae", new SortModel.PageCallBack() {
            @Override
            public void onData(List list, String categoryId, int current_page, int last_page) {
                // The request is marked complete before the page range is updated. Page 1 replaces
                // the list and later pages append, while an empty list leaves the adapter
                // unchanged.
                mPageDataHandler.onRequstCompleted();

                mPageDataHandler.setPage(current_page,last_page);
                if (list.size() > 0) {
                    if (current_page == 1) {
                        mDetailAdapter.setList(list,mPageDataHandler.getLoading());
                    } else
                        mDetailAdapter.addList(list,mPageDataHandler.getLoading());
                }
            }
                @Override
                public void onFailed(String msg) {
                    // On failure the footer goes back from LOADING_ING, set by queryDataImp, to
                    // LOADING.
                    mPageDataHandler.onRequstCompleted();

                    mDetailAdapter.setLoadingStatue(BasePageAdapter.FootLoading.LOADING);
                }
        });
    }

    private void initView(){

        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        $(R.id.tvCancel).setOnClickListener(v -> onBackPressed());

        mMaskView=$(R.id.view);
        // The empty click listener makes the mask consume taps so they do not reach the views
        // beneath it.
        mMaskView.setOnClickListener(v -> {

        });

        mRvDetail= $(R.id.rv_detail);

        //viewpage管理类
        mLinearManager = new LinearManager(this,OrientationHelper.VERTICAL,false);
        mLinearManager.setOnViewPagerListener(new OnViewPagerListener() {

            // Set when a page is released and cleared after the next selection, so playback only
            // switches after a real page change.
            boolean isNext = false;

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // The parameter shadows this field; the field is set to true whatever direction is
                // reported.
                this.isNext = true;
                GSYVideoManager.instance().stop();

            }

            @Override
            public void onPageSelected(final int position, boolean isBottom) {
                if (isNext) {
                    // If the newly selected page is not the one the player last played, that
                    // page's player is started. Otherwise the paused video is resumed.
                    int playPosition = GSYVideoManager.instance().getPlayPosition();
                    if (position != playPosition) {
                        View itemView = mLinearManager.findViewByPosition(position);
                        if (itemView != null) {
                            // A holder is wrapped around the existing item view only to reach its
                            // player view.
                            TemplateDetailAdapter.DetailHolder holder = new TemplateDetailAdapter.DetailHolder(itemView);
                            if (holder.mPlayerView != null)
                                holder.mPlayerView.startPlayLogic();
                        }
                    } else {
                        //重新播放已暂停的视频
                        GSYVideoManager.instance().start();
                    }
                    runOnUiThread(() -> {
                        //选中的
                        mDetailAdapter.setChecked(position);
                    });

                    this.isNext = false;
                }
            }
        });
        mLinearManager.canScrollVertically();
        mRvDetail.setLayoutManager(mLinearManager);
        mDetailAdapter = new TemplateDetailAdapter(this, Glide.with(this));

        mDetailAdapter.setListener(new TemplateDetailAdapter.OnDetailListener() {
            @Override
            public void onClickItem(int position, TemplateShowInfo templateInfo) {
                // A template already on disk goes to onSelectMedia and hides the mask. Otherwise a
                // negative position shows the mask, and any other position starts the download for
                // that item.
                if (templateInfo.isExists()) {
                    onSelectMedia(templateInfo);
                    mMaskView.setVisibility(View.GONE);
                } else {
                    if (position < 0)
                        mMaskView.setVisibility(View.VISIBLE);
                    else
                        mDetailAdapter.startDown(position);
                }
            }

        });
        mRvDetail.setAdapter(mDetailAdapter);
        mRvDetail.scrollToPosition(mPosition);


        // Posting delays the lookup until after layout, so findViewByPosition can return the
        // scrolled-to item.
        mRvDetail.post(() -> {
            View itemView = mLinearManager.findViewByPosition(mPosition);
            if (itemView != null) {
                TemplateDetailAdapter.DetailHolder holder = new TemplateDetailAdapter.DetailHolder(itemView);
                if (holder.mPlayerView != null)
                    holder.mPlayerView.startPlayLogic();
            }
        });
    }

    private void queryDataImp(int currentPage){
        // A non-empty search text queries by text with isSearch true; otherwise it queries by
        // category id. The footer shows LOADING_ING until onData or onFailed runs.
        boolean isSearch=!TextUtils.isEmpty(mSearchText);
        mSortModel.getTemplate(isSearch?mSearchText:mCategoryId,mIsBook?"templateapi_books":"templateapi",isSearch,currentPage);
        mDetailAdapter.setLoadingStatue(BasePageAdapter.FootLoading.LOADING_ING);
    }

    public void onSelectMedia(TemplateShowInfo info) {
        if (info == null)
            return;
        // The callback's result says whether the template at the local path could be used; false
        // shows a parsing error toast.
        TemplateManager.getInstance().setLocalPath(info.getLocalPath(), result -> {
            if (result) {
                UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
                // On pads the SDK UI configuration is switched to deluxe before any editor opens.
                if (uiConfig.isPad())
                    uiConfig.setDeluxe(true);
                if (TemplateManager.getInstance().isBook()) {
                    BookVideoActivity.newInstance(this, CODE_EDIT);
                } else {
                    mReplaceMediaList.clear();
                    mReplaceMediaList.addAll(TemplateManager.getInstance().getReplaceMediaList());
                    // Slots are counted by lock type, and anything that is neither image nor video
                    // counts as jigsaw. Three video slots gives mode 1, two image slots gives mode
                    // 2, and one video plus one image, or any jigsaw, gives mode 0. With no slots
                    // the template goes straight to onEdit.
                    if (mReplaceMediaList.size() > 0) {
                        int videoNum = 0;
                        int imageNum = 0;
                        int jigsawNum = 0;
                        for (ReplaceMedia replaceMedia : mReplaceMediaList) {
                            LockingType lockingType = replaceMedia.getLockingType();
                            if (lockingType == LockingType.LockingImage)
                                imageNum++;
                            else if (lockingType == LockingType.LockingVideo)
                                videoNum++;
                            else
                                jigsawNum++;//其他算拼图
                        }
                        if (videoNum > 0 && imageNum == 0 && jigsawNum == 0) {
                            SelectMediaActivity.templateEdit(TemplateDetailActivity.this, 1, mReplaceMediaList, CODE_MEDIA_SELECT);
                        } else if (videoNum == 0 && imageNum > 0 && jigsawNum == 0) {
                            SelectMediaActivity.templateEdit(TemplateDetailActivity.this, 2, mReplaceMediaList, CODE_MEDIA_SELECT);
                        } else {
                            SelectMediaActivity.templateEdit(TemplateDetailActivity.this, 0, mReplaceMediaList, CODE_MEDIA_SELECT);
                        }
                    } else
                        onEdit();
                }
            } else
                onToast(getString(R.string.vecamera_error_parsing));
        });
    }



    private void onEdit(){
        TemplateEntry.useTemplate(this,CODE_EDIT);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The scroll listener is removed here and re-added in onResume, so paging requests only
        // fire while in the foreground. Video is paused only when the main layout is showing.
        if(mPageDataHandler!=null)
            mPageDataHandler.removeOnScrollListener(mRvDetail);
        if(mMainDataLayout.getVisibility()==View.VISIBLE)
            GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        // Portrait is requested before super.onResume on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
        if(mPageDataHandler!=null)
            mPageDataHandler.addOnScrollListener(mRvDetail);
        if(mMainDataLayout.getVisibility()==View.VISIBLE)
            GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All players and adapter resources are released when the activity is destroyed.
        GSYVideoManager.releaseAllVideos();
        if (mDetailAdapter != null)
            mDetailAdapter.release();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search overlay and resets the helper. Next it lets GSYVideoManager
        // leave full-window playback. Only then does it finish normally.
        if(mSearchDataLayout.getVisibility()==View.VISIBLE){
            onSearchUI(false);
            mSearchHelper.reset();
            mSearchDataLayout.setVisibility(View.GONE);
            mMainDataLayout.setVisibility(View.VISIBLE);
        }else {
            if (GSYVideoManager.backFromWindowFull(this)) {
                return;
            }
            super.onBackPressed();
        }
    }


    /**
     * A tap-blocking overlay, shown when an item reports a negative position.
     */
    private View mMaskView;
    /**
     * Refilled from TemplateManager on each selection; onActivityResult compares the picked media
     * count against its size.
     */
    private final ArrayList<ReplaceMedia> mReplaceMediaList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_MEDIA_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList list = data.getParcelableArrayListExtra("extra_media_list");
                // Fewer picked items than slots are ignored: for example, 2 returned for 3 slots
                // leaves the screen as it is.
                if (list == null || list.size() < mReplaceMediaList.size())
                    return;
                TemplateManager.getInstance().setMediaList(list);
                onEdit();
            }

        }else if(requestCode==CODE_EDIT){
            if(resultCode==RESULT_OK&&data!=null){
                 // The editor's result data is passed unchanged to this activity's caller, and the
                 // activity closes with the fade transition.
                 setResult(RESULT_OK,data);
                 overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                 finish();
            }
        }
    }
}
