/*
 * Shows one category of AE templates in a two-column staggered grid, fetching pages of six items
 * from a form-POST endpoint and appending them as the user scrolls. load() is the one fetch path.
 * onCreate, pull-to-refresh, the retry button and the scroll Handler all call it, and they share
 * pageNo and lastPosition, which refresh and retry reset to 1 and 0 together. Responses arrive on
 * an OkHttp thread and are handed to the UI thread. There they are parsed, converted by getAEImp
 * and pushed into the adapter, or turned into the error layout. Tapping an item asks for storage
 * permission before opening the detail screen with the whole current list.
 */
package com.zenrolin.jianying.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalrivio.PermissionDialog;
import com.dalrivio.lite.adapter.AEModeAdapter;
import com.dalrivio.lite.demo.ae.AEDetailActivity;
import com.dalrivio.lite.mvp.model.ListDataModel;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.OnItemClickListener;
import com.dalrivio.publik.model.bean.DataBean;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.camera.model.AETemplateInfo;
import com.zenrolin.jianying.R;
import com.zenrolin.mycommon.model.NetPageResponse;
import com.zenrolin.mycommon.model.NetResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AEPagesFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate, so the two must stay in step.
     */
    private static final String PARAM_AE_TYPE = "ae_type_bean";
    private static final String PARAM_AE_URL = "param_ae_url";

    private TypeBean mTypeBean;
    private AEModeAdapter mAdapter;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private SmartRefreshLayout mSrl;
    private List<AETemplateInfo> mList;
    private ListDataModel mModel;
    private ImageView iv_top;
    /**
     * pageNo is the next page to request. It starts at 1 and grows only after a page that has
     * items.
     */
    private int pageNo = 1;
    /**
     * The highest last-visible adapter position seen in the grid's final span. The scroll Handler
     * compares new positions against this watermark.
     */
    private int lastPosition;
    private View mErrorLayout;
    private String url;

    /**
     * onCreate reads both arguments without checking them, and load() needs the TypeBean's id, so
     * the fragment has to be built through this factory.
     */
    public static AEPagesFragment newInstance(TypeBean typeBean, String url) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_AE_TYPE, typeBean);
        args.putSerializable(PARAM_AE_URL, url);
        AEPagesFragment fragment = new AEPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        mTypeBean = (TypeBean) b.getSerializable(PARAM_AE_TYPE);
        // The URL was stored with putSerializable, and getString still returns it because the
        // stored object is a String.
        url = b.getString(PARAM_AE_URL);
        mList = null;
        mAdapter = null;
        pageNo = 1;
        lastPosition = 0;
        // The first page is requested before any view exists. If that response reaches the UI
        // thread before onCreateView has run, the callback returns early because mSrl is still
        // null, and pageNo stays 1.
        load();
    }

    private void onFailedUI() {
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateUI() {
        // Acts only once both mList and mAdapter are set. mErrorLayout is used without a check, so
        // this must run after the lookup in onCreateView.
        if (mList == null || mAdapter == null)
            return;
        mErrorLayout.setVisibility(View.GONE);
        mAdapter.addAll(mList, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_ae_page, container, false);
        mSrl = (SmartRefreshLayout) $(R.id.swppRefresh);
        mSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mErrorLayout.setVisibility(View.GONE);
                // Resetting both counters means the next response goes to addAll with true for
                // page 1. It also lets the scroll watermark start again from the top.
                pageNo = 1;
                lastPosition = 0;
                load();
            }
        });

        mSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                load();
            }
        });

        // With pull-up loading off, further pages come from the scroll watermark in mHandler
        // rather than from onLoadMore.
        mSrl.setEnableLoadMore(false);
        mSrl.setEnableLoadMoreWhenContentNotFull(false);//是否在列表不满一页时候开启上拉加载功能
        mSrl.setEnableOverScrollDrag(true);
        mSrl.setEnableAutoLoadMore(true);
        mSrl.setEnableOverScrollBounce(false);//是否启用越界回弹
        mSrl.setEnableFooterFollowWhenLoadFinished(true);
        //----------------网络出错 布局---------------------
        mErrorLayout = $(R.id.netDataErrorLayout);
        $(R.id.tvRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // autoRefresh() returns true when it starts a refresh, and the refresh listener
                // then resets the counters and loads. The same work is done here directly only
                // when no refresh was started.
                if (mSrl != null && mSrl.autoRefresh()) {
                    return;
                }
                mErrorLayout.setVisibility(View.GONE);
                pageNo = 1;
                lastPosition = 0;
                load();
            }
        });
        //----------------网络出错 布局---------------------
        initView();
        // updateUI needs the adapter that initView creates, so these two calls must stay in this
        // order.
        updateUI();
        return mRoot;
    }

    private boolean bResult = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bResult = false;

    }

    @Override
    public void onDestroyView() {
        if (mModel != null)
            mModel.recycle();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the list contents and drops the model, adapter and root view references held by
        // this fragment.
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        mModel = null;
        mAdapter.recycle();
        mAdapter = null;
        mRoot = null;
    }


    private void onSelectedImp(final int position, final AETemplateInfo info, final ArrayList<AETemplateInfo> AEsArr) {
        Log.e("video", "资源已下载");
        // The detail screen receives the whole list, the tapped position twice, the list size, the
        // category id and this fragment's URL.
        final int length = AEsArr.size();
        AEDetailActivity.gotoAEDetail(getContext(), AEsArr, position, false, position, length, "", getCategoryId(), url, 700);

    }

    private String getCategoryId() {
        // Returns an empty string when no TypeBean was supplied.
        if (mTypeBean != null) {
            return mTypeBean.getId();
        }
        return "";
    }

    private List<AETemplateInfo> getAEImp(List<DataBean> dataBeans) {
        ArrayList<AETemplateInfo> aeTemplateInfos = new ArrayList<>();
        final int count = dataBeans.size();
        // Each DataBean becomes one AETemplateInfo in the same order, so adapter order follows the
        // server's order within a page.
        for (int index = 0; index < count; ++index) {
            DataBean dataBean = dataBeans.get(index);
            AETemplateInfo aeTemplateInfo = new AETemplateInfo();
            aeTemplateInfo.setUrl(dataBean.getFile());
            aeTemplateInfo.setIconPath(dataBean.getCover());
            aeTemplateInfo.setName(dataBean.getName());
            aeTemplateInfo.setUpdatetime(java.lang.Long.toString(dataBeans.get(index).getUpdatetime()));
            // The aspect ratio is computed in float, so a height of 0 gives Infinity (or NaN when
            // the width is also 0) instead of throwing.
            aeTemplateInfo.setCoverAsp((float) dataBean.getWidth() / dataBean.getHeight(), dataBean.getWidth(), dataBean.getHeight());
            aeTemplateInfo.setVideoUrl(dataBean.getVideo());
            aeTemplateInfo.setMediaNum(dataBean.getPicture_need(), dataBean.getText_need(), dataBean.getVideo_need());
            aeTemplateInfos.add(aeTemplateInfo);
        }
        // Empties the caller's list after copying, so the response's data list is empty once this
        // returns.
        dataBeans.clear();
        return aeTemplateInfos;
    }

    private void initView() {
        recyclerView = (RecyclerView) $(R.id.recyclerView);
        //参数一 每行个数  参数二 布局放下
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Glide.with(this) ties image loading to this fragment's lifecycle.
        mAdapter = new AEModeAdapter(getContext(), Glide.with(this));
        mAdapter.setOnItemClickListener(new OnItemClickListener<AETemplateInfo>() {
            @Override
            public void onItemClick(final int position, final AETemplateInfo item) {
                // The detail screen is opened from the Runnable handed to PermissionDialog. The
                // cast needs getList() to return an ArrayList.
                PermissionDialog.getStoragePermission(AEPagesFragment.this, new Runnable() {
                    @Override
                    public void run() {
                        onSelectedImp(position, item, (ArrayList<AETemplateInfo>) mAdapter.getList());
                    }
                });
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll callback posts message 1. The Handler re-reads positions rather
                // than using the message, so a burst of scroll events just repeats the same check.
                mHandler.sendEmptyMessage(1);
            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The Handler uses the looper of the thread that builds the fragment. For a fragment created
     * on the main thread, the callback can touch the layout manager and call load() directly.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            StaggeredGridLayoutManager staggeredGridLayoutManager = AEPagesFragment.this.staggeredGridLayoutManager;
            if (staggeredGridLayoutManager != null) {
                int spanCount = staggeredGridLayoutManager.getSpanCount();
                // Only the last span's entry is used as the watermark.
                int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(new int[spanCount]);
                // The watermark only moves forward, so scrolling back up does not trigger a load
                // until refresh or retry resets lastPosition to 0.
                if (lastPosition < lastPositions[spanCount - 1]) {
                    int previousPosition = lastPosition;
                    lastPosition = lastPositions[spanCount - 1];
                    // Loads when the watermark reaches or passes a multiple of four. Positions 3, 7
                    // and 11 trigger a load, while 4 to 6 do not, and each load asks for six items.
                    if ((lastPosition + 1) / 4 > (previousPosition + 1) / 4) {
                        load();
                    }
                }
            }
            return true;
        }
    });

    /**
     * pageNo advances only after a non-empty page arrives. A failed or
     * empty response therefore retries the same page next time.
     */
    private void load() {
        OkHttpClient client = new OkHttpClient();
        // mTypeBean must be non-null here, because its id is read while the form is built.
        FormBody formBody = new FormBody.Builder()
                .add("category", mTypeBean.getId())
                .add("pageNo", pageNo + "")
                .add("pageSize", "6")
                .build();
        Request request = new Request.Builder().url("http://api.service.example/appManage/app/ae/u/aelistPage").post(formBody).build();

        // enqueue runs the call on OkHttp's threads. Both callbacks therefore post UI work through
        // getActivity().runOnUiThread and drop it when the fragment is detached and getActivity()
        // is null.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only stops the refresh and load-more indicators. The error
                // layout stays hidden and pageNo is unchanged.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        bResult = true;
                        if (mSrl != null) {
                            mSrl.finishRefresh(0);
                            mSrl.finishLoadMore(0);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                bResult = true;
                // The body is read on the background thread, and an IOException from string()
                // propagates out of onResponse.
                final String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // The view may already be destroyed, or not yet created, by the time
                            // this runs.
                            if (mSrl == null || mErrorLayout == null) {
                                return;
                            }
                            if (TextUtils.isEmpty(body) && mSrl != null) {
                                mSrl.finishLoadMore(0);
                                mSrl.finishRefresh();
                                return;
                            }
                            try {
                                mErrorLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                NetResponse<NetPageResponse<DataBean>> netResponse = gson.fromJson(body, new TypeToken<NetResponse<NetPageResponse<DataBean>>>() {
                                }.getType());
                                // Anything other than a parsed response with statusCode 1 and
                                // isSuccess() true shows the error layout.
                                if ((netResponse == null) || (netResponse.getStatusCode() != 1 || !netResponse.isSuccess())
                                        ) {
                                    mErrorLayout.setVisibility(View.VISIBLE);
                                    mSrl.finishRefresh(0);
                                    mSrl.finishLoadMore(0);
                                    return;
                                }

                                // A null getData() throws here and falls into the catch below.
                                if (((netResponse.getData()).getDataList() != null) && (netResponse.getData()).getDataList().size() > 0) {
                                    if (mAdapter != null) {
                                        // Page 1 passes true as the second argument, which covers
                                        // both a fresh load and a refresh. Later pages pass false.
                                        mAdapter.addAll(getAEImp((netResponse.getData()).getDataList()), pageNo == 1);
                                    }
                                    pageNo++;
                                    mSrl.finishLoadMore(0);
                                    mSrl.finishRefresh();
                                } else {
                                    // An empty first page shows the error layout. An empty later
                                    // page instead marks the end with setNoMoreData(true).
                                    if (pageNo == 1) {
                                        mErrorLayout.setVisibility(View.VISIBLE);
                                        mSrl.finishRefresh(0);
                                        mSrl.finishLoadMore(0);
                                    } else {
                                        mSrl.setNoMoreData(true);
                                        mErrorLayout.setVisibility(View.GONE);
                                        mSrl.finishRefresh(0);
                                        mSrl.finishLoadMore(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse or conversion error lands here and shows the error
                                // layout.
                                mErrorLayout.setVisibility(View.VISIBLE);
                                mSrl.finishRefresh(0);
                                mSrl.finishLoadMore(0);
                            }
                        });
                    }
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (mSrl != null) {
                            onFailedUI();
                            mSrl.finishRefresh(0);
                            mSrl.finishLoadMore(0);
                        }
                    });
                }
            }
        });
    }
}
