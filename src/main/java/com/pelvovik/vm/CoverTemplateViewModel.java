/*
 * Exposes cover-template categories as LiveData. init builds the SortModel once, and loadSort asks
 * it to fetch; both results and failures land in the same LiveData.
 */
package com.pelvovik.vm;


import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面模板分类 (catalogue type "templatecover"); an empty list when they cannot be loaded.
 */
public class CoverTemplateViewModel extends AndroidViewModel {
    private final MutableLiveData<List<ISortApi>> mSortData = new MutableLiveData<>();
    private SortModel mModel;

    public CoverTemplateViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<ISortApi>> getSortData() {
        return mSortData;
    }

    public void init(String typeUrl) {
        // Later init calls are ignored, even with a different typeUrl.
        if (mModel == null) {
            mModel = new SortModel(getApplication(), typeUrl, null, "templatecover", new SortModel.SortCallBack() {
                @Override
                public void onSort(ArrayList<ISortApi> list) {
                    mSortData.setValue(list);
                }

                @Override
                public void onFailed(String msg) {
                    // Setting an empty list, rather than no value, still gives observers a result
                    // on failure.
                    mSortData.setValue(new ArrayList<>());
                }
            });
        }
    }

    public void loadSort() {
        // init must have run first, since mModel is null until then.
        mModel.getApiSort();
    }

    @Override
    protected void onCleared() {
        if (mModel != null) {
            // Releases the model when the ViewModel is cleared for good.
            mModel.recycle();
        }
    }
}
