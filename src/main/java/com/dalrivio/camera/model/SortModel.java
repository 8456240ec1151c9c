/*
 * Fetches a catalogue kind's categories and a category's items by form POSTs on a pool thread,
 * parses the JSON there, and posts the outcome to the main looper. request is the shared path for
 * both. It posts the form and accepts only a root whose code is 0. It then lets a per-call Reader
 * turn the data into a Runnable, and falls back to onFailed on any parse, cast or null error.
 * mCallBack is the shared state: recycle clears it and drops queued posts, so no answer arrives
 * after that.
 */
package com.dalrivio.camera.model;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类与数据 of one kind of the SDK catalogue: the categories (POST typeUrl: type) and the items
 * of a category (POST dataUrl: type, category, page, pageSize). Answers come on the main thread.
 */
public class SortModel {
    private final String mTypeUrl;
    private final String mDataUrl;
    private final String mType;
    /**
     * Main-looper handler, so every callback runs on the UI thread; recycle empties its queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SortAndDataCallBack mCallBack;

    public SortModel(SortAndDataCallBack callBack, String typeUrl, String dataUrl, String type) {
        mCallBack = callBack;
        mTypeUrl = typeUrl;
        mDataUrl = dataUrl;
        mType = type;
    }

    public void getApiSort() {
        // The categories answer's data must be a JSON array; anything else throws
        // ClassCastException, which request turns into onFailed.
        request(mTypeUrl, new NameValuePair[]{new NameValuePair("type", mType)}, data -> {
            JSONArray array = (JSONArray) data;
            ArrayList<ISortApi> sorts = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // The same icon string is used for both the checked and the plain state.
                ISortApi sort = new ISortApi(item.getString("id"), item.optString("icon"), item.optString("icon"));
                sort.setName(item.optString("name"));
                sorts.add(sort);
            }
            // The list is built off the main thread; only the returned Runnable touches the
            // callback, and request runs it on the main thread after checking mCallBack.
            return () -> mCallBack.onSort(sorts);
        });
    }

    /** All items of the category, made by toItem; onData gets them with the category id. */
    public void getData(String category) {
        // Only the first page of up to 100 items is requested, so a category with more items
        // yields just those 100.
        request(mDataUrl, new NameValuePair[]{new NameValuePair("type", mType), new NameValuePair("category", category),
                new NameValuePair("page", "1"), new NameValuePair("pageSize", "100")}, data -> {
            JSONArray array = ((JSONObject) data).getJSONArray("list");
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toItem(array.getJSONObject(i)));
            }
            // The category id goes back with the items so the receiver can tell which request this
            // answer belongs to.
            return () -> mCallBack.onData(list, category);
        });
    }

    /** One item of the answer; the JSON itself unless a kind makes its own model. */
    protected Object toItem(JSONObject item) throws JSONException {
        return item;
    }

    /** No more answers after this. */
    public void recycle() {
        mCallBack = null;
        // Removes answers already posted but not yet run; with the null check in request, this
        // stops any later callback.
        mHandler.removeCallbacksAndMessages(null);
    }

    private interface Reader {
        Runnable read(Object data) throws JSONException;
    }

    private void request(String url, NameValuePair[] form, Reader reader) {
        ThreadPoolUtils.execute(() -> {
            Runnable answer = null;
            String body = HttpClient.post(url, form);
            try {
                JSONObject root = new JSONObject(body);
                // A missing or non-zero code gives a null answer, reported as onFailed; for
                // example, {"code":1} fails without reading data, while code 0 hands root's data
                // to the Reader.
                answer = root.optInt("code", -1) == 0 ? reader.read(root.get("data")) : null;
            } catch (JSONException | ClassCastException | NullPointerException e) {
                answer = null;
            }
            // Effectively final copy, so the posted lambda can capture it.
            Runnable result = answer;
            mHandler.post(() -> {
                // Checked on the main thread when the post runs, so an answer that arrives after
                // recycle is dropped.
                if (mCallBack == null) return;
                if (result != null) result.run();
                else mCallBack.onFailed();
            });
        });
    }

    public interface SortAndDataCallBack {
        void onSuccess(List list);

        void onSort(ArrayList<ISortApi> list);

        void onData(List list, String sortId);

        void onFailed();
    }
}
