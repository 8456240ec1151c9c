/*
 * Fetches one page of a sound category on a pool thread, parses the JSON answer into WebMusicInfo
 * and hands the result back on the main thread through CallBack. Any parse failure ends in
 * onFailed; recycle clears the callback, so answers that arrive later are dropped.
 */
package com.dalrivio.publik.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.publik.model.WebMusicInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 云音乐分页: one page of a catalogue category (POST url: type, category, page, pageSize) as
 * WebMusicInfo, answered on the main thread.
 */
public class CloudFragmentModel {
    private static final int PAGE_SIZE = 20;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever pool thread made the
     * request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CallBack<WebMusicInfo> mCallBack;

    public CloudFragmentModel(Context context, CallBack<WebMusicInfo> callBack) {
        mCallBack = callBack;
    }

    public void getWebData(String url, String type, String categoryId, int page) {
        ThreadPoolUtils.execute(() -> {
            String body = HttpClient.post(url, new NameValuePair("type", type), new NameValuePair("category", categoryId),
                    new NameValuePair("page", String.valueOf(page)), new NameValuePair("pageSize", String.valueOf(PAGE_SIZE)));
            List<WebMusicInfo> list = new ArrayList<>();
            int current, last;
            try {
                // Expected shape: {"data":{"list":[...],"currentPage":n,"lastPage":m}}; name and
                // file are required per item, while cover and artist fall back to an empty string
                // and duration to 0.
                JSONObject data = new JSONObject(body).getJSONObject("data");
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    WebMusicInfo info = new WebMusicInfo();
                    info.name = item.getString("name");
                    info.url = item.getString("file");
                    info.cover = item.optString("cover");
                    info.artist = item.optString("artist");
                    info.duration = item.optInt("duration");
                    list.add(info);
                }
                current = data.getInt("currentPage");
                last = data.getInt("lastPage");
            } catch (JSONException | NullPointerException e) {
                mHandler.post(() -> {
                    if (mCallBack != null) mCallBack.onFailed();
                });
                return;
            }
            // current and last are surely assigned here because the catch returns; mCallBack is
            // checked on the main thread, so a recycle before delivery silences the answer.
            mHandler.post(() -> {
                if (mCallBack != null) mCallBack.onSuccess(list, current, last);
            });
        });
    }

    /** No more answers after this. */
    public void recycle() {
        mCallBack = null;
    }

    public interface CallBack<T> {
        /**
         * This model only calls this overload, passing the page numbers from the answer.
         */
        void onSuccess(List<T> beans, int currentPage, int lastPage);

        void onSuccess(List<T> beans);

        void onFailed();
    }
}
