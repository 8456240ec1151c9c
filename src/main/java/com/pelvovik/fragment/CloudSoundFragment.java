/*
 * Shows one music category as a list under a title, and turns a tapped song into an AudioMusicInfo
 * for the selection listener. setSound records the category and calls load, and onCreateView
 * builds the views and calls load again, so whichever runs second does the fetch; load does
 * nothing until both the adapter and a sort id exist. A tapped song is used straight from the
 * music folder if a file with its derived name is already there, otherwise it is downloaded there
 * first. Either way, select measures the file and reports it.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.CategoryNameAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnSelectionListener;
import com.pelvovik.model.AudioMusicInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 云音乐 of one category: a tap fetches the song (kept by the MD5 of its address) and hands it on
 * whole.
 */
public class CloudSoundFragment extends BaseFragment {

    /** The songs of the category arrived. */
    public interface OnLoadListener {
        void onLoaded(String sortId);
    }

    private OnSelectionListener mListener;
    private OnLoadListener mLoadListener;
    private CategoryNameAdapter mAdapter;
    private TextView mTitle;
    private String mSortId, mDataUrl, mType, mTypeName;
    private SortModelEx mModel;

    public void setSound(String sortId, String dataUrl, String type) {
        mSortId = sortId;
        mDataUrl = dataUrl;
        mType = type;
        load();
    }

    public void setTypeName(String name) {
        mTypeName = name;
        if (mTitle != null) {
            mTitle.setText(name);
        }
    }

    public void setListener(OnSelectionListener listener) {
        mListener = listener;
    }

    public void setListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF222222);
        mTitle = new TextView(requireContext());
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setPadding(30, 30, 30, 30);
        mTitle.setText(mTypeName);
        // Tapping the title cancels through the selection listener, which must be set before the
        // tap.
        mTitle.setOnClickListener(v -> mListener.onCancel());
        root.addView(mTitle);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        mAdapter = new CategoryNameAdapter(requireContext(), null, Glide.with(this));
        mAdapter.setEnableRepeatClick(true);
        mAdapter.setOnItemClickListener((position, item) -> onSong((ICategoryApi) item));
        list.setAdapter(mAdapter);
        root.addView(list, new LinearLayout.LayoutParams(-1, -1));
        mRoot = root;
        load();
        return mRoot;
    }

    private void load() {
        // Returns early until onCreateView has made the adapter and setSound has given a sort id.
        if (mAdapter == null || mSortId == null) {
            return;
        }
        // The previous request's model is recycled before mModel is replaced, so a repeated
        // setSound does not leave the old model unrecycled.
        if (mModel != null) {
            mModel.recycle();
        }
        // The id is captured now so onLoaded reports the category this request was for, even if
        // setSound changes mSortId before the data arrives.
        String sortId = mSortId;
        mModel = new SortModelEx(requireContext(), null, mDataUrl, mType, new SortModel.DataCallBack() {
            @Override
            public void onData(List data, String type) {
                // The untyped list from the callback is cast to ICategoryApi items and appended to
                // the adapter.
                mAdapter.addAll((List<ICategoryApi>) data, -1);
                if (mLoadListener != null) {
                    mLoadListener.onLoaded(sortId);
                }
            }

            @Override
            public void onFailed(String type) {
                onToast(R.string.please_check_network);
            }
        });
        mModel.getCategory(new ISortApi(sortId, null, null, null, null));
    }

    private void onSong(ICategoryApi song) {
        String file = song.getFile();
        // The local name is the MD5 of the whole address plus everything from its last dot; for an
        // address ending in /song.mp3, the file is <md5 of the address>.mp3 in the music folder.
        String path = new File(PathUtils.getMusicPath(), MD5.getMD5(file) + file.substring(file.lastIndexOf('.'))).getPath();
        // A file already cached under that name is selected without downloading again.
        if (FileUtils.isExist(path)) {
            select(song, path);
            return;
        }
        // Downloads to the same derived path. Finished selects using the local path the downloader
        // reports, and a failure only shows the network toast.
        new DownLoadUtils(requireContext(), 0, file, path).DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
            }

            @Override
            public void Finished(long taskID, String localPath) {
                select(song, localPath);
            }

            @Override
            public void onFailed(long taskID, int code) {
                onToast(R.string.please_check_network);
            }

            @Override
            public void Canceled(long taskID) {
            }
        });
    }

    private void select(ICategoryApi song, String path) {
        // The file's measured length, converted by s2ms, fills both duration arguments after a
        // start of 0.
        int duration = Utils.s2ms(VirtualVideo.getMediaInfo(path, null));
        mListener.onSelection(new AudioMusicInfo(path, song.getName(), 0, duration, duration));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model from the last load is recycled here; earlier ones were already recycled in
        // load.
        if (mModel != null) {
            mModel.recycle();
        }
    }
}
