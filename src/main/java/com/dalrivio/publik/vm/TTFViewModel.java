/*
 * Builds a list of font entries by merging a cloud font catalogue, read from stored mode data as
 * JSON, with fonts recorded in the local TTF database or already on disk. getTTFNew does the
 * parsing and merging synchronously and returns null on any failure. loadTTF runs it on a thread
 * pool and publishes the result through a LiveData exposed by getTTFData. Once a list has been
 * published, later loadTTF calls re-post the cached list instead of reading again.
 */
package com.dalrivio.publik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.database.TTFData;
import com.dalrivio.publik.model.TtfInfo;
import com.dalrivio.publik.utils.FileUtils;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.publik.utils.PathUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTFViewModel extends ViewModel {
    private final boolean enable146 = true;
    /**
     * Holds the last loaded list. It stays null until a load finishes and is set to null if that
     * load fails.
     */
    private MutableLiveData<ArrayList<TtfInfo>> mTTFData = new MutableLiveData<>();

    /**
     * Returns null when the stored JSON is empty or unparsable, has a code other than 0, the font
     * database has no root, or any item lacks name, file or cover. Otherwise it returns one
     * TtfInfo per item, in array order.
     */
    public static ArrayList<TtfInfo> getTTFNew(String modeId) {
        String json = ModeDataUtils.getModeData(modeId, "font_family_2");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rootObj != null) {
            try {
                // A missing code reads as -1 and so fails like any other non-zero code.
                int code = rootObj.optInt("code", -1);
                if (code != 0) {
                    return null;
                }
                if (TTFData.getInstance().getDataBaseRoot() == null) {
                    return null;
                }
                ArrayList<TtfInfo> infoList =
                        TTFData.getInstance().getAll(true);
                JSONArray jsonArray = rootObj.getJSONArray("data");
                int count = jsonArray.length();
                TtfInfo cloudFont;
                JSONObject jsonItem;
                ArrayList<TtfInfo> cloudList = new ArrayList<>();
                for (int a = 0; a < count; a++) {
                    jsonItem = jsonArray.getJSONObject(a);
                    cloudFont = new TtfInfo();
                    cloudFont.code = jsonItem.getString("name");
                    cloudFont.url = jsonItem.getString("file");
                    cloudFont.icon = jsonItem.getString("cover");
                    // id comes from the name's hashCode, so two items with the same name get the
                    // same id. index keeps the item's position in the JSON array.
                    cloudFont.id = cloudFont.code.hashCode();
                    cloudFont.index = a;
                    // updatetime defaults to 0 when absent.
                    cloudFont.timeunix = jsonItem.optLong("updatetime", 0);
                    TtfInfo localInfo = findByUrl(infoList, cloudFont);
                    // local_path starts null and is set only when a matching file exists on disk.
                    cloudFont.local_path = null;
                    cloudFont.bCustomApi = true;
                    if (localInfo != null) {
                        // When checkDelete returns true for this cloud/local pair, the local file
                        // is ignored. Otherwise the recorded path is reused only if that file
                        // still exists.
                        if (TTFData.getInstance().checkDelete(cloudFont, localInfo)) {
                            cloudFont.local_path = null;
                        } else {
                            //判断文件是否存在
                            if (FileUtils.isExist(localInfo.local_path)) {
                                cloudFont.local_path = localInfo.local_path;
                            }
                        }
                    } else {
                        // With no database record, the expected download location is derived from
                        // the MD5 of the URL, so a file downloaded earlier can still be found.
                        String path = PathUtils.getTTFNameForSdcard(MD5.getMD5(cloudFont.url));
                        if (FileUtils.isExist(path)) {
                            cloudFont.local_path = path;
                        }
                    }
                    cloudList.add(cloudFont);
                }
                return cloudList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first entry whose url equals the cloud item's url. It returns
     * null when nothing matches or the list is empty.
     */
    private static TtfInfo findByUrl(ArrayList<TtfInfo> list, TtfInfo info) {
        int count = list.size();
        TtfInfo item = null;
        for (int i = 0; i < count; i++) {
            item = list.get(i);
            if (item.url.equals(info.url)) {
                return item;
            }
        }
        return null;
    }

    public MutableLiveData<ArrayList<TtfInfo>> getTTFData() {
        return mTTFData;
    }

    public void loadTTF(String modeId) {
        // A non-null cached list is posted again so observers receive it without a reload. Calls
        // made while the first load is still running see null and start another load.
        if (mTTFData.getValue() != null) {
            mTTFData.postValue(mTTFData.getValue());
            return;
        }
        ThreadPoolUtils.execute(() -> {
            ArrayList<TtfInfo> fonts = getTTFNew(modeId);
            // postValue is needed because this runs on a pool thread. A null result is posted as
            // well.
            mTTFData.postValue(fonts);
        });
    }
}
