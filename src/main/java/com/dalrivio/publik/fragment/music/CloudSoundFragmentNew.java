/*
 * Shows a paged list of online sounds. CloudFragmentModel fetches pages, and its callback appends
 * results to webInfos and posts UPDATA. The handler then either requests another page or rebuilds
 * the adapter's nodes through getMusic. getMusic posts CLEAR before NOTIFI, so on the handler's
 * looper the adapter is cleared first and then refilled from list. setSound and the selection
 * listener must be set before the view is created, because init passes the listener to the adapter
 * and starts the first request with the stored URL, type and category.
 */
package com.dalrivio.publik.fragment.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MyMusicAdapter;
import com.dalrivio.publik.fragment.BaseV4Fragment;
import com.dalrivio.publik.fragment.SoundSelectionFragment;
import com.dalrivio.publik.model.MyMusicInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.mvp.model.CloudFragmentModel;
import com.dalrivio.publik.ui.MyRefreshLayout;
import com.dalrivio.publik.utils.SysAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 声音管理页
 */
public class CloudSoundFragmentNew extends BaseV4Fragment {

    /**
     * Created in init and used by every handler branch and lifecycle callback, so onStart assumes
     * the view already exists.
     */
    private MyMusicAdapter mMusicAdapter;// 声音管理的适配器

    /**
     * Message codes for mHandler, which clears the adapter, refills it, or handles a finished page
     * request.
     */
    private final int CLEAR = 1;
    private final int NOTIFI = 2;
    private final int UPDATA = 3;
    /**
     * Nodes built by getMusic from webInfos; NOTIFI hands them to the adapter.
     */
    private ArrayList<MyMusicAdapter.TreeNode> list = new ArrayList<>();
    private SoundSelectionFragment.OnSelectionListener mSelectListener;
    private RelativeLayout mRvLoading;
    private String mLastMusic = "";
    private String mMusicType = "audio";
    /**
     * Accumulates every fetched page; only a pull-to-refresh empties it.
     */
    private ArrayList<WebMusicInfo> webInfos = new ArrayList<>();
    private int current_page;// 第几页--loadmore时候用
    private int last_page;// 包len-----loadmore时候用
    /**
     * Marks the first response after the initial load or a refresh. That response may chain a
     * second page request before anything is displayed.
     */
    private boolean isFirst = true;

    private MyRefreshLayout mRefreshLayout;

    public interface LoadingListener {
        void onComplete();
    }

    private LoadingListener mListener;

    private TextView tvBack;
    private TextView tvCancel;
    private TextView tvTitle;

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, so model
     * callbacks reach the adapter through these messages. Each branch stops if the activity has
     * been destroyed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR:
                    if (getActivity().isDestroyed()) {
                        return false;
                    }
                    mMusicAdapter.clear();
                    break;
                case NOTIFI:
                    if (getActivity().isDestroyed()) {
                        return false;
                    }
                    mMusicAdapter.setCanAutoPlay(false);
                    // A remembered file that no longer exists is dropped, so it is not passed to
                    // the adapter as the last played item.
                    if (!TextUtils.isEmpty(mLastMusic) && !new File(mLastMusic).exists()) {
                        mLastMusic = "";
                    }
                    mMusicAdapter.replace(list, mLastMusic);
                    mMusicAdapter.setListView(mListView);

                    // The loading dialog is dismissed once, on the first refill that has items;
                    // the listener, when set, is told instead of cancelling the dialog directly.
                    if ((mIsLoad) && (list.size() > 0)) {
                        if (mListener != null) {
                            mListener.onComplete();
                        } else {
                            SysAlertDialog.cancelLoadingDialog();
                        }
                        mIsLoad = false;
                    }
                    break;
                case UPDATA:
                    if (getActivity().isDestroyed()) {
                        return false;
                    }
                    // Example with last_page 3: the page 1 response moves current_page to 2 and
                    // requests again. The page 2 response then displays both pages, and
                    // stopRefreshUI offers loading more because 3 > 2.
                    if (isFirst) {
                        if (last_page > current_page) {
                            current_page++;
                            getSoundJson();
                        } else {
                            getMusic();
                            mRefreshLayout.setLoading(false);
                            mRefreshLayout.setRefreshing(false);
                            mRefreshLayout.noLoad();
                        }
                        isFirst = false;
                    } else {
                        getMusic();
                        stopRefreshUI();
                    }
                    break;
            }
            return false;
        }
    });

    private ListView mListView;

    private int sectionPosition = 0;
    private int listPosition = 0;

    /**
     * 初始化fragment
     */

    public CloudSoundFragmentNew() {
        TAG = "CloudSoundFragment";
    }

    private CloudFragmentModel mCloudFragmentModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page numbers come from the server response and overwrite the local counters. The
        // page-less success adds no beans, and a failure shows the error view; all three still
        // post UPDATA, so the list is redrawn from what has accumulated.
        mCloudFragmentModel = new CloudFragmentModel(getActivity(), new CloudFragmentModel.CallBack<WebMusicInfo>() {
            @Override
            public void onSuccess(List<WebMusicInfo> beans, int currentPage, int lastPage) {
                current_page = currentPage;
                last_page = lastPage;
                if (null != beans) {
                    webInfos.addAll(beans);
                }
                mRvLoading.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(UPDATA);
            }

            @Override
            public void onSuccess(List<WebMusicInfo> beans) {
                mRvLoading.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(UPDATA);
            }

            @Override
            public void onFailed() {
                findViewById(R.id.tv_loading_error).setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessage(UPDATA);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vepub_ve_mysound_new_layout, container, false);
        init(getActivity());
        return mRoot;
    }

    private void init(Context context) {
        mListView = $(R.id.expandable_mymusic);
        // Item clicks go straight to the adapter, which handles selection and playback.
        mListView.setOnItemClickListener((parent, view, position, id) -> mMusicAdapter.onItemClick(view, position, false));

        mMusicAdapter = new MyMusicAdapter(context);

        // The selection listener is handed over only here, so a listener set after view creation
        // does not reach the adapter.
        mMusicAdapter.setSoundListener(mSelectListener);
        mListView.setAdapter(mMusicAdapter);

        initRefresh();
        startLoad();

        tvBack = $(R.id.tvBack);
        tvCancel = $(R.id.tvCancel);
        tvTitle = $(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        $(R.id.ivSearch).setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(v -> {
            if (mSelectListener != null) {
                mSelectListener.onCancel();
            }
        });
    }

    private void initRefresh() {
        mRefreshLayout = $(R.id.swipe_sound);
        mRvLoading = $(R.id.rv_loading);

        // Load-more advances one page while the server reports more; otherwise it stops the
        // spinner and shows the end state.
        mRefreshLayout.setOnLoadListener(() -> {
            if (last_page > current_page) {
                current_page++;
                getSoundJson();
            } else {
                mRefreshLayout.setLoading(false);
                mRefreshLayout.noLoad();
            }
        });

        // A refresh discards accumulated results and restarts from page 1 with isFirst set, so the
        // two-page initial fetch repeats.
        mRefreshLayout.setOnRefreshListener(() -> {
            webInfos.clear();
            current_page = 1;
            isFirst = true;
            getSoundJson();

        });
    }

    private void stopRefreshUI() {
        mRefreshLayout.setLoading(false);
        mRefreshLayout.setRefreshing(false);
        // The more-to-load prompt appears only while pages remain beyond the current one.
        if (last_page > current_page) {
            mRefreshLayout.onUpPromat();
        }
    }

    private String mCategoryId;

    /**
     * 设置标识符和type
     *
     * @param categoryId 标识符类型
     * @param url 网络搜索的地址
     */
    public void setSound(String categoryId, String url, String type) {
        this.mCategoryId = categoryId;
        this.mSoundUrl = url;
        current_page = 1;
        mMusicType = type;
        last_page = 1;
    }

    private String mSoundUrl;

    /**
     * 下载网络的声音
     */
    private void startLoad() {
        // isFirst is not reset here; it starts true, and only a refresh sets it again.
        current_page = 1;
        last_page = 1;
        getSoundJson();
    }

    private void getSoundJson() {
        // With no network the model is never called, so this attempt produces no callback and no
        // UPDATA.
        if (CoreUtils.checkNetworkInfo(getActivity()) != 0) {
            mCloudFragmentModel.getWebData(mSoundUrl, mMusicType, mCategoryId, current_page);
        }
    }

    /**
     * <p>Title: getMusic</p>
     * Description:获取网络数据
     */
    private void getMusic() {
        // CLEAR is queued before list is rebuilt, and NOTIFI after, so the handler clears the
        // adapter before replacing its content.
        mHandler.sendEmptyMessage(CLEAR);

        list.clear();
        sectionPosition = 0;
        listPosition = 0;
        if (webInfos.size() > 0) {
            // Every node gets section 0 and a running list position, giving one flat section in
            // fetch order.
            for (int i = 0; i < webInfos.size(); i++) {
                MyMusicAdapter.TreeNode node = new MyMusicAdapter.TreeNode();
                node.childs = new MyMusicInfo(webInfos.get(i));
                node.type = 0;
                node.tag = 1;
                node.sectionPosition = sectionPosition;
                node.listPosition = listPosition++;
                // Nodes are also pushed to the adapter immediately; the later NOTIFI replace then
                // resets it from list.
                if (mMusicAdapter != null) {
                    mMusicAdapter.addTreeNode(node);
                }
                list.add(node);
            }
        }

        mHandler.sendEmptyMessage(NOTIFI);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMusicAdapter != null) {
            mMusicAdapter.onResume();
        }
    }

    @Override
    public void onPause() {

        if (mMusicAdapter != null) {
            mMusicAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMusicAdapter.onStart();
        mMusicAdapter.onStartReload();
        // Redraws from the results already in webInfos without fetching again.
        getMusic();
    }

    @Override
    public void onStop() {
        if (mMusicAdapter != null) {
            mMusicAdapter.onStop();
        }
        super.onStop();
    }

    /**
     * True until the first non-empty refill dismisses the loading dialog.
     */
    private boolean mIsLoad = true;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is recycled here and again in onDestroy, so its recycle must tolerate being
        // called twice.
        if (mCloudFragmentModel != null) {
            mCloudFragmentModel.recycle();
        }
    }

    @Override
    public void onDestroy() {
        if (mCloudFragmentModel != null) {
            mCloudFragmentModel.recycle();
        }

        // Pending messages are dropped so none of them reaches the adapter after it is destroyed.
        mHandler.removeMessages(CLEAR);
        mHandler.removeMessages(NOTIFI);
        mHandler.removeMessages(UPDATA);

        if (mMusicAdapter != null) {
            mMusicAdapter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Two overloads distinguished by parameter type: this one handles load completion, the other
     * handles sound selection and cancel.
     */
    public void setListener(LoadingListener listener) {
        mListener = listener;
    }

    public void setListener(SoundSelectionFragment.OnSelectionListener listener) {
        mSelectListener = listener;
    }
}
