/*
 * Loads the "filter" catalogue through SortModel and shows it in a horizontal list headed by an
 * extra no-filter entry; a picked filter is applied through the host activity, which must
 * implement IFilterHandler. The model is built in onCreateView from the addresses given to setUrl,
 * so setUrl has to be called first; it fetches the categories, then the items of the first
 * category only. A picked filter's image is looked for in the local filter folder and downloaded
 * there if missing, then handed to the host with the slider's current strength. mFilters is
 * rebuilt on each data load and follows the adapter's order, shifted by one for the no-filter
 * entry.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.models.VisualFilterConfig;
import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.helper.IFilterHandler;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.utils.PathUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜: the lookup filters of the catalogue ("filter"); a picked one is downloaded and handed to
 * the host (IFilterHandler) with the strength of the slider.
 */
public class FilterFragmentLookup extends BaseFragment {
    /**
     * Addresses of the category list and of the item list, passed to the SortModel.
     */
    private String mTypeUrl;
    private String mDataUrl;
    private final ArrayList<WebFilterInfo> mFilters = new ArrayList<>();
    private SortModel mModel;

    public static FilterFragmentLookup newInstance() {
        return new FilterFragmentLookup();
    }

    public void setUrl(String typeUrl, String dataUrl) {
        mTypeUrl = typeUrl;
        mDataUrl = dataUrl;
    }

    /**
     * The cast throws if the activity does not implement IFilterHandler.
     */
    private IFilterHandler handler() {
        return (IFilterHandler) requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_filter_lookup, container, false);
        RecyclerView list = $(R.id.rvFilter);
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        SortAdapter adapter = new SortAdapter(getContext(), Glide.with(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item) -> {
            // Position 0 is the no-filter entry, and a null config clears the lookup; position n
            // is mFilters entry n - 1, e.g. position 3 is the third filter.
            if (position == 0) {
                handler().changeFilterLookup(null, 0, null);
            } else {
                onFilter(position, mFilters.get(position - 1));
            }
        });
        SeekBar strength = $(R.id.sbFilterValue);
        strength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves reach the host, as a fraction of the max, e.g. 60 of 100 gives
                // 0.6.
                if (fromUser) handler().changeFilterValue(progress / (float) seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mModel = new SortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSuccess(List list) {
            }

            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // Only the first category is loaded; an empty category list loads nothing.
                if (!list.isEmpty()) mModel.getData(list.get(0).getId());
            }

            @Override
            public void onData(List list, String sortId) {
                // Cleared first so a reload does not append to the previous items; the opt getters
                // give defaults for missing keys instead of throwing.
                mFilters.clear();
                for (Object o : list) {
                    JSONObject item = (JSONObject) o;
                    mFilters.add(new WebFilterInfo(item.optString("id"), item.optString("file"),
                            item.optString("cover"), item.optString("name"), item.optLong("updatetime")));
                }
                adapter.addNoneAndItems(list);
            }

            @Override
            public void onFailed() {
            }
        }, mTypeUrl, mDataUrl, "filter");
        mModel.getApiSort();
        return mRoot;
    }

    private void onFilter(int index, WebFilterInfo info) {
        // The cache file is named by the MD5 of the url, so a url always maps to the same file and
        // a second pick skips the download.
        String local = new File(PathUtils.getFilterPath(), MD5.getMD5(info.getUrl()) + ".png").getPath();
        if (new File(local).exists()) {
            info.setLocalPath(local);
            apply(index, info);
            return;
        }
        // The url's hashCode serves as the download task id.
        new DownLoadUtils(getContext(), info.getUrl().hashCode(), info.getUrl(), local).DownFile(new IDownListener() {
            @Override
            public void onFailed(long taskID, int code) {
                // The callback can arrive after the fragment has left its activity, and then no
                // toast is shown.
                if (isAdded()) onToast(getString(R.string.vecamera_download_failed));
            }

            @Override
            public void Canceled(long taskID) {
            }

            @Override
            public void Finished(long taskID, String path) {
                info.setLocalPath(path);
                // The local path is stored on info in any case, but the filter is applied only
                // while the fragment is attached.
                if (isAdded()) apply(index, info);
            }

            @Override
            public void onProgress(long taskID, int progress) {
            }
        });
    }

    private void apply(int index, WebFilterInfo info) {
        SeekBar strength = $(R.id.sbFilterValue);
        // The list position and the "filter" type go with the config to the host.
        handler().changeFilterLookup(new VisualFilterConfig(info.getLocalPath()), index, "filter");
        // The strength is sent again so that a newly picked filter takes the slider's current
        // strength.
        handler().changeFilterValue(strength.getProgress() / (float) strength.getMax());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The model is released with the view and built again in the next onCreateView.
        mModel.recycle();
    }
}
