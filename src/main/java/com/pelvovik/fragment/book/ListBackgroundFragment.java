/*
 * Shows the backgrounds of one category in a four-column grid and reports a tapped one once its
 * picture is on disk. onCreateView requests page 1. Each page that arrives is appended to mList,
 * the adapter is given the whole list with its checked position, and the next page is requested
 * until current_page reaches last_page, so all pages load one after another. A tap looks for the
 * picture under the background path named by the MD5 of the address and downloads it first if it
 * is absent. The listener then gets the category index from the arguments, not the grid position.
 * getChecked and setChecked translate between items and the adapter's checked position through
 * mList.
 */
package com.pelvovik.fragment.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.bumptech.glide.Glide;
import com.pelvovik.adapter.TemplateListAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面背景 of one category ("bg_books"): a tap fetches the picture (kept by the MD5 of its
 * address) and tells the listener this category's index and the item.
 */
public class ListBackgroundFragment extends BaseFragment {
    private static final String PARAM_URL = "url";
    private static final String PARAM_SORT = "sort";
    private static final String PARAM_INDEX = "index";

    private TemplateListAdapter mAdapter;
    private OnItemClickListener<TemplateShowInfo> mListener;
    private SortModel mModel;
    /**
     * Accumulates every page loaded so far. Its order matches the adapter positions, which
     * setChecked relies on when it looks up an item with indexOf.
     */
    private final List<TemplateShowInfo> mList = new ArrayList<>();

    public static ListBackgroundFragment newInstance(String dataUrl, ISortApi sort, int index) {
        ListBackgroundFragment fragment = new ListBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, dataUrl);
        bundle.putParcelable(PARAM_SORT, sort);
        bundle.putInt(PARAM_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setClickListener(OnItemClickListener<TemplateShowInfo> listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        mAdapter = new TemplateListAdapter(requireContext(), Glide.with(this));
        mAdapter.setOnItemClickListener((position, item) -> onItem((TemplateShowInfo) item));
        list.setAdapter(mAdapter);
        mRoot = list;
        ISortApi sort = requireArguments().getParcelable(PARAM_SORT);
        mModel = new SortModel(requireContext(), null, requireArguments().getString(PARAM_URL), "bg_books",
                new SortModel.PageCallBack() {
                    @Override
                    public void onData(List list, String categoryId, int current_page, int last_page) {
                        mList.addAll(list);
                        // The whole accumulated list is passed along with the adapter's current
                        // checked position, so a selection made before this page arrived is handed
                        // back in.
                        mAdapter.addAll(mList, mAdapter.getChecked());
                        // For example, with last_page 3, pages 1, 2 and 3 are requested in turn
                        // and no request follows page 3; each uses the same sort id and "bg_books"
                        // type as page 1.
                        if (current_page < last_page) {
                            mModel.getTemplate(sort.getId(), "bg_books", false, current_page + 1);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        onToast(msg);
                    }
                });
        mModel.getTemplate(sort.getId(), "bg_books", false, 1);
        return mRoot;
    }

    private void onItem(TemplateShowInfo item) {
        String path = PathUtils.getBackgroundPath(MD5.getMD5(item.getFile()));
        // The index given to newInstance is what gets reported, and it is also passed to the
        // downloader; the grid position is not used.
        int index = requireArguments().getInt(PARAM_INDEX);
        if (FileUtils.isExist(path)) {
            mListener.onItemClick(index, item);
            return;
        }
        new DownLoadUtils(requireContext(), index, item.getFile(), path).DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
            }

            @Override
            public void Finished(long taskID, String localPath) {
                mListener.onItemClick(index, item);
            }

            @Override
            public void onFailed(long taskID, int code) {
                onToast("下载失败 (" + code + ")");
            }

            @Override
            public void Canceled(long taskID) {
            }
        });
    }

    public TemplateShowInfo getChecked() {
        // Null before the view exists; otherwise the item at the adapter's checked position.
        return mAdapter == null ? null : mAdapter.getItem(mAdapter.getChecked());
    }

    public void setChecked(TemplateShowInfo info) {
        if (mAdapter != null) {
            // Null clears the check with -1; an item not in mList also yields -1 from indexOf.
            mAdapter.setChecked(info == null ? -1 : mList.indexOf(info));
        }
    }

    /** No background chosen here. */
    public void setListRecovery() {
        setChecked(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModel != null) {
            mModel.recycle();
        }
    }
}
