/*
 * Holds the current voice and picks a default one. initAnchor fetches the language list, then the
 * voices of the first language, and sets the first voice only if no voice is set yet. Both lookups
 * are asynchronous and chained through callbacks. An empty list or a failure at either step leaves
 * the anchor unset.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播: the voice the text is spoken in (by default the first voice of the catalogue's first
 * language).
 */
public class TTSViewModel extends ViewModel {
    private final MutableLiveData<ItemVoice> mAnchor = new MutableLiveData<>();

    public MutableLiveData<ItemVoice> getTTSAuthorLiveData() {
        return mAnchor;
    }

    public void initAnchor(Context context) {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        // The language query comes first and its callback starts the voice query, so voices are
        // loaded only after a language list arrives.
        SortModelEx model = new SortModelEx(context.getApplicationContext(), ui.mResTypeUrl, ui.subUrl, "edge_tts_language", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                if (list != null && !list.isEmpty()) {
                    new SortModelEx(context.getApplicationContext(), ui.mResTypeUrl, ui.subUrl, "edge_tts_language", new SortModel.DataCallBack() {
                        @Override
                        public void onData(List data, String type) {
                            // A voice set before this answer arrives is kept, since the default
                            // only fills an empty anchor.
                            if (!data.isEmpty() && mAnchor.getValue() == null) {
                                ICategoryApi voice = (ICategoryApi) data.get(0);
                                // The default voice is tied to the first language's id.
                                mAnchor.setValue(new ItemVoice(voice.getName(), voice.getId(), list.get(0).getId()));
                            }
                        }

                        @Override
                        public void onFailed(String type) {
                        }
                    }).getCategory(list.get(0));
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        // Nothing is fetched until getApiSort starts the first query.
        model.getApiSort();
    }
}
