/*
 * Shows one category's templates in a four-column grid; the category id and data url come in as
 * fragment arguments from newInstance, and the list is fetched through AESortModel. A pick uses
 * the zip already in the template folder if there is one, otherwise downloads it with progress
 * shown on the item. The zip is then parsed by AETemplateUtils, and the result goes to the
 * Listener with the category id. Items whose unpacked folder (the zip path plus "_data") exists
 * get their data path set on each list load, and when updateItem names this category. A selection
 * asked for before the list loads is kept in mPendingSelect and applied when the data arrives.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.TempRecorderAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.AETemplateUtils;
import com.dalrivio.camera.utils.PathUtils;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板页 of one category: its templates in a grid; a picked one is downloaded (with its progress),
 * unpacked and handed on.
 */
public class RecorderTempFragment extends BaseFragment {
    /**
     * Argument keys under which newInstance stores the data url and the category id.
     */
    private static final String DATA_URL = "data_url";
    private static final String SORT_ID = "sort_id";
    private TempRecorderAdapter mAdapter;
    private Listener mListener;
    private String mSortId;
    private AESortModel mModel;
    /**
     * The last selection asked for through setSelectedItem; it is applied again after each data
     * load.
     */
    private AETemplateInfo mPendingSelect;

    public static RecorderTempFragment newInstance(String dataUrl, String sortId) {
        RecorderTempFragment fragment = new RecorderTempFragment();
        Bundle args = new Bundle();
        args.putString(DATA_URL, dataUrl);
        args.putString(SORT_ID, sortId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Where the template's zip is kept once downloaded. */
    public static String getAEFilePath(AETemplateInfo info) {
        // The zip is named by the MD5 of its url, so the same url always maps to the same file;
        // static so it can be used without a fragment.
        return new File(PathUtils.getAETemplatePath(), MD5.getMD5(info.getUrl()) + ".zip").getPath();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        // The arguments come from newInstance; a fragment created another way has none, and this
        // line throws.
        mSortId = getArguments().getString(SORT_ID);
        RecyclerView list = $(R.id.rvTemplate);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAdapter = new TempRecorderAdapter(Glide.with(this));
        list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((position, item) -> onPick(position, (AETemplateInfo) item));
        // The type url is null because no category list is fetched here; only onData acts.
        mModel = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {
            }

            @Override
            public void onSort(ArrayList<ISortApi> list) {
            }

            @Override
            public void onData(List list, String sortId) {
                ArrayList<AETemplateInfo> templates = new ArrayList<>();
                for (Object o : list) templates.add((AETemplateInfo) o);
                mAdapter.addAEData(templates);
                markDownloaded();
                // A selection asked for before the adapter had items is applied now.
                if (mPendingSelect != null) setSelectedItem(mPendingSelect);
            }

            @Override
            public void onFailed() {
            }
        }, null, getArguments().getString(DATA_URL), "recorderAE");
        mModel.getRecorderAE(mSortId);
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mModel.recycle();
    }

    private void onPick(int position, AETemplateInfo item) {
        String zip = getAEFilePath(item);
        // An existing zip skips the download and goes straight to parsing.
        if (new File(zip).exists()) {
            deliver(zip, item);
            return;
        }
        mAdapter.setdownStart(position);
        new DownLoadUtils(getContext(), item.getUrl().hashCode(), item.getUrl(), zip).DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
                // A reported progress of 0 is shown as 1.
                mAdapter.setdownProgress(position, Math.max(1, progress));
            }

            @Override
            public void Finished(long taskID, String path) {
                mAdapter.setdownEnd(position);
                // The template is delivered without checking isAdded.
                deliver(path, item);
            }

            @Override
            public void onFailed(long taskID, int code) {
                mAdapter.setdownFailed(position);
                if (isAdded()) onToast(getString(R.string.vecamera_download_failed));
            }

            @Override
            public void Canceled(long taskID) {
                // A cancel resets the item as a failure does, but shows no toast.
                mAdapter.setdownFailed(position);
            }
        });
    }

    /** The unpacked template with the list entry's name, cover and address. */
    private void deliver(String zip, AETemplateInfo item) {
        try {
            // parseAE can return null or throw for an unusable zip; either way the download-failed
            // toast is shown.
            AETemplateInfo info = AETemplateUtils.parseAE(zip);
            if (info == null) {
                if (isAdded()) onToast(getString(R.string.vecamera_download_failed));
                return;
            }
            // The parsed template takes the list entry's fields and the local zip path.
            info.setName(item.getName());
            info.setIconPath(item.getIconPath());
            info.setZipFile(zip);
            info.setUrl(item.getUrl());
            info.setUpdatetime(item.getUpdatetime());
            // The list item gets the unpacked folder, so the grid can show it as downloaded.
            item.setDataPath(info.getDataPath());
            if (mListener != null) mListener.onSelected(info, mSortId);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            if (isAdded()) onToast(getString(R.string.vecamera_download_failed));
        }
    }

    /** Unchecks this page unless it is the category of currentId. */
    public void clearChecked(String currentId) {
        // currentId must not be null; pages of other categories clear their check, so only the
        // current category keeps a checked item.
        if (mAdapter != null && !currentId.equals(mSortId)) mAdapter.clearChecked();
    }

    public void setSelectedItem(AETemplateInfo info) {
        mPendingSelect = info;
        // An item count of 0 means the data has not loaded; onData then applies the pending value.
        if (mAdapter != null && mAdapter.getItemCount() > 0) mAdapter.setSelectedItem(info);
    }

    /** A template of the category was downloaded elsewhere: its download mark goes. */
    public void updateItem(String sortId) {
        // A null sortId or another category's id changes nothing.
        if (mAdapter != null && sortId != null && sortId.equals(mSortId)) markDownloaded();
    }

    private void markDownloaded() {
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            AETemplateInfo item = mAdapter.getItem(i);
            // Only a directory beside the zip counts; items without one keep whatever data path
            // they already had.
            File data = new File(getAEFilePath(item) + "_data");
            if (data.isDirectory()) item.setDataPath(data.getPath());
        }
        // The whole grid is redrawn after the pass.
        mAdapter.notifyDataSetChanged();
    }

    public interface Listener {
        void onSelected(AETemplateInfo aeTemplateInfo, String sortID);
    }
}
