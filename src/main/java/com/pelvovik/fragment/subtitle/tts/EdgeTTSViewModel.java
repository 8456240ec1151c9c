/*
 * Loads the speech languages, then the voices of a chosen language, from the catalogue and
 * publishes each through LiveData for the panel to observe. loadSort must run first because it
 * stores the application context that checkEnable and loadData need; before it, they do nothing.
 * mStatus is true while a network is present and turns false when the language list fails to load.
 * A failed voice load publishes an empty list.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音语言和音色: the languages (catalogue categories of the type given) and the voices of one
 * (items: id = the voice's service name), and whether speech can be made (network).
 */
public class EdgeTTSViewModel extends ViewModel {
    private final MutableLiveData<List<ISortApi>> mSortList = new MutableLiveData<>();
    private final MutableLiveData<List<ItemVoice>> mItemList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mStatus = new MutableLiveData<>();
    private Context mContext;

    public MutableLiveData<List<ISortApi>> getSortList() {
        return mSortList;
    }

    public LiveData<List<ItemVoice>> getItemList() {
        return mItemList;
    }

    public LiveData<Boolean> getTTSStatusLiveData() {
        return mStatus;
    }

    public void checkEnable() {
        if (mContext != null) {
            // A checkNetworkInfo result of 0 counts as no network, and any other value enables
            // speech.
            mStatus.setValue(CoreUtils.checkNetworkInfo(mContext) != 0);
        }
    }

    public void loadSort(Context context) {
        // Storing the application context rather than the given one keeps the caller's activity
        // out of this long-lived view model.
        mContext = context.getApplicationContext();
        checkEnable();
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        new SortModel(mContext, config.mResTypeUrl, config.subUrl, "edge_tts_language", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                mSortList.setValue(list);
            }

            @Override
            public void onFailed(String msg) {
                // A failed language load disables speech in the same way the network check does.
                mStatus.setValue(false);
            }
        }).getApiSort();
    }

    /** The voices of the language. */
    public void loadData(ISortApi sort, String type) {
        if (mContext == null || sort == null) {
            return;
        }
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        new SortModelEx(mContext, config.mResTypeUrl, config.subUrl, type, new SortModel.DataCallBack() {
            @Override
            public void onData(List data, String t) {
                List<ItemVoice> voices = new ArrayList<>();
                for (Object o : data) {
                    ICategoryApi api = (ICategoryApi) o;
                    // Each catalogue item becomes a voice: its name is shown, its id serves as the
                    // service name, and the language's id serves as the locale, so toTTSItem later
                    // carries that language.
                    voices.add(new ItemVoice(api.getName(), api.getId(), sort.getId()));
                }
                mItemList.setValue(voices);
            }

            @Override
            public void onFailed(String t) {
                // On failure, an empty list replaces the previous language's voices so that they
                // no longer show.
                mItemList.setValue(new ArrayList<>());
            }
        }).getCategory(sort);
    }

    /** The first language whose name or id holds the text, or null. */
    public ISortApi searchSort(String text) {
        List<ISortApi> list = mSortList.getValue();
        if (list != null) {
            for (ISortApi api : list) {
                // Only the names and ids are lowercased, so text must already be lowercase to
                // match: "en" finds an id "en-US", but "EN" does not.
                if (api.getName().toLowerCase().contains(text) || api.getId().toLowerCase().contains(text)) {
                    return api;
                }
            }
        }
        return null;
    }
}
