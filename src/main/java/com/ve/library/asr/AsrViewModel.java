/*
 * Holds a fixed catalogue of speech-recognition model entries grouped by backend type
 * (ASR_PRIVATE, ASR_TENCENT, ASR_LOCAL) and publishes one group at a time through LiveData. The
 * constructor fills the map once. load posts the list for a type, getIndex finds an entry's
 * position by key, and getType finds which group holds a key.
 */
package com.ve.library.asr;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsrViewModel extends AndroidViewModel {

    public static final int ASR_PRIVATE = 0;
    public static final int ASR_TENCENT = 1;
    public static final int ASR_LOCAL = 2;
    public static final String TENCENT_KEY = "tencentKey";

    /**
     * Keyed by the ASR_* constants; each entry's type field equals its map key.
     */
    private HashMap<Integer, List<ModelData>> mMap = new HashMap<>();
    private MutableLiveData<List<ModelData>> mLiveData = new MutableLiveData<>();


    public AsrViewModel(Application application) {
        super(application);

        List<ModelData> list = new ArrayList<>();
        // Size 0 means ModelData shows the bare name and treats the entry as already downloaded.
        list.add(new ModelData("funasr", 0, "", "", 0));
        list.add(new ModelData("fast-whisper", 0, "", "", 0));
        mMap.put(ASR_PRIVATE, list);

        list = new ArrayList<>();
        // Uses the six-argument constructor so that the display name differs from TENCENT_KEY.
        list.add(new ModelData(TENCENT_KEY, "\u817e\u8baf\u4e91", 0, "", "", 1));
        mMap.put(ASR_TENCENT, list);

        list = new ArrayList<>();
        // Local entries carry a size in MB, so isDownload checks for a file at the asset path
        // derived from the name.
        list.add(new ModelData("Medium", 514,
                "\u4e0d\u4ec5\u80fd\u591f\u5b8c\u7f8e\u7684\u65ad\u53e5\uff0c\u8fd8\u80fd\u5224\u65ad\u8bed\u6c14",
                "https://cdn.model-host.example/asr/ggml-model-whisper-medium-q5_0.bin", 2));

        list.add(new ModelData("Large", 1000,
                "\u8fd0\u884c\u5403\u529b",
                "https://cdn.model-host.example/asr/ggml-model-whisper-large-q5_0.bin", 2));

        mMap.put(ASR_LOCAL, list);
    }

    public MutableLiveData<List<ModelData>> getLiveData() {
        return mLiveData;
    }

    public HashMap<Integer, List<ModelData>> getMap() {
        return mMap;
    }

    public void load(int type) {
        // postValue may be called from any thread; an unknown type posts null.
        mLiveData.postValue(mMap.get(type));
    }

    public int getIndex(String name, List<ModelData> list) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                // Exact, case-sensitive match on key; returns -1 for a null list or when nothing
                // matches.
                if (list.get(i).getKey().equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int getType(String key) {
        for (Map.Entry<Integer, List<ModelData>> entry : mMap.entrySet()) {
            int size = entry.getValue().size();
            for (int i = 0; i < size; i++) {
                // Keys are unique across the groups, so the unspecified HashMap order does not
                // change the result; a null key matches nothing.
                if (TextUtils.equals(key, entry.getValue().get(i).getKey())) {
                    return entry.getKey();
                }
            }
        }
        // Falls back to ASR_PRIVATE when no group holds the key.
        return ASR_PRIVATE;
    }
}
