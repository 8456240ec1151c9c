/*
 * Fetches one catalogue kind over HTTP and delivers the parsed results to whichever callback the
 * constructor received. Every call goes through request: a background step posts the parameters,
 * requires code 0 and gives "data" to a Parser, and the end step passes value and error to a
 * Result unless recycle was called. getApiSort parses categories, getTemplate parses one page of
 * templates through getPage, and getNewAnim uses getItems to pull a whole sort as AnimInfo items.
 * Each public constructor sets exactly one of the three callbacks, and a method whose callback is
 * unset drops its answer.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材分类和数据 of one kind (type) of a catalogue: POST typeUrl {type} answers the categories, POST
 * dataUrl {type, category, page, pageSize} (or {type, search, ...}) one page of items,
 * {"code":0,"data":...}. Answers come on the main thread; after recycle() none.
 */
public class SortModel {
    /** Items per page of a paged list (templates). */
    public static final int PAGE_SIZE = 6;

    public interface SortCallBack {
        void onSort(ArrayList<ISortApi> list);

        void onFailed(String msg);
    }

    /**
     * Adds item delivery to the sort callback; getNewAnim sends its list here when the sort
     * callback implements this interface.
     */
    public interface SortAndDataCallBack<T> extends SortCallBack {
        void onData(List<T> list, String id);
    }

    /**
     * onFailed receives the type rather than an error message.
     */
    public interface DataCallBack {
        void onData(List data, String type);

        void onFailed(String type);
    }

    public interface PageCallBack {
        /**
         * Receives the answer's current and last page numbers, which fall back to the requested
         * page when the answer lacks them.
         */
        void onData(List list, String categoryId, int current_page, int last_page);

        void onFailed(String msg);
    }

    protected final Context mContext;
    protected final String mTypeUrl;
    protected final String mDataUrl;
    protected final String mType;
    private SortCallBack mSortCallBack;
    protected DataCallBack mDataCallBack;
    private PageCallBack mPageCallBack;
    /**
     * Volatile, so a value set by recycle is seen by the end step of any request still pending.
     */
    private volatile boolean mRecycled;

    public SortModel(Context context, String typeUrl, String dataUrl, String type, SortCallBack callBack) {
        this(context, typeUrl, dataUrl, type);
        mSortCallBack = callBack;
    }

    public SortModel(Context context, String typeUrl, String dataUrl, String type, DataCallBack callBack) {
        this(context, typeUrl, dataUrl, type);
        mDataCallBack = callBack;
    }

    public SortModel(Context context, String typeUrl, String dataUrl, String type, PageCallBack callBack) {
        this(context, typeUrl, dataUrl, type);
        mPageCallBack = callBack;
    }

    private SortModel(Context context, String typeUrl, String dataUrl, String type) {
        // Keeps only the application context, so a pending request does not hold on to the
        // caller's context.
        mContext = context.getApplicationContext();
        mTypeUrl = typeUrl;
        mDataUrl = dataUrl;
        mType = type;
    }

    /** What an answer becomes, or the failure message. */
    protected interface Parser<T> {
        T parse(Object data) throws Exception;
    }

    protected interface Result<T> {
        void onResult(T result, String error);
    }

    /** Posts off the main thread and hands the parsed "data" (or an error) to the main thread. */
    protected <T> void request(String url, Parser<T> parser, Result<T> result, NameValuePair... params) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Per-request results, written in onBackground and read in onEnd.
            T value;
            String error;

            @Override
            public void onBackground() {
                // An empty url is treated like a failed post: nothing is sent and the network
                // message is reported.
                String body = TextUtils.isEmpty(url) ? null : HttpClient.post(url, params);
                if (body == null) {
                    error = mContext.getString(R.string.please_check_network);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing code counts as -1, so only an explicit 0 succeeds; the server's
                    // msg, or else the generic data message, becomes the error.
                    if (json.optInt("code", -1) != 0) {
                        error = json.optString("msg", mContext.getString(R.string.data_null));
                        return;
                    }
                    // Any exception from the parser, including a wrong cast of data, becomes the
                    // generic data message with the value left null.
                    value = parser.parse(json.opt("data"));
                } catch (Exception e) {
                    error = mContext.getString(R.string.data_null);
                }
            }

            @Override
            public void onEnd() {
                // After recycle the result is dropped, so the caller gets neither success nor
                // failure.
                if (!mRecycled) {
                    result.onResult(value, error);
                }
            }
        });
    }

    /** 分类列表 */
    public void getApiSort() {
        request(mTypeUrl, data -> {
            // Data must be an array of objects; a missing icon, type or bgColor becomes null.
            JSONArray array = (JSONArray) data;
            ArrayList<ISortApi> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new ISortApi(o.optString("id"), o.optString("name"), o.optString("icon", null),
                        o.optString("type", null), o.optString("bgColor", null)));
            }
            return list;
        }, (list, error) -> {
            if (mSortCallBack == null) {
                return;
            }
            // Only a null list means failure; an empty list is still passed to onSort.
            if (list == null) {
                mSortCallBack.onFailed(error);
            } else {
                mSortCallBack.onSort(list);
            }
        }, new NameValuePair("type", mType));
    }

    /** One page of items of a category (or of a search when isSearch). */
    protected void getPage(String type, String key, boolean isSearch, int page, int pageSize, Result<JSONObject> result) {
        // The key is sent as either search or category, depending on isSearch; the other name is
        // not sent.
        request(mDataUrl, data -> (JSONObject) data, result, new NameValuePair("type", type),
                new NameValuePair(isSearch ? "search" : "category", key),
                new NameValuePair("page", Integer.toString(page)), new NameValuePair("pageSize", Integer.toString(pageSize)));
    }

    /** One page of templates; onData gets TemplateShowInfo items. */
    public void getTemplate(String key, String api, boolean isSearch, int page) {
        getPage(api, key, isSearch, page, PAGE_SIZE, (data, error) -> {
            if (mPageCallBack == null) {
                return;
            }
            if (data == null) {
                mPageCallBack.onFailed(error);
                return;
            }
            ArrayList<TemplateShowInfo> list = new ArrayList<>();
            JSONArray array = data.optJSONArray("list");
            // A missing list yields an empty page rather than a failure.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                list.add(new TemplateShowInfo(o.optString("id"), o.optString("name"), o.optString("cover"),
                        o.optString("video"), o.optString("file"), o.optInt("width"), o.optInt("height")));
            }
            // Search pages report a null category id. Missing page numbers fall back to the
            // requested page, e.g. a request for page 2 with no currentPage or lastPage reports 2
            // and 2.
            mPageCallBack.onData(list, isSearch ? null : key, data.optInt("currentPage", page), data.optInt("lastPage", page));
        });
    }

    /** All items of a category, each made by the maker; the maker's null skips an item. */
    protected <T> void getItems(String type, String category, ItemMaker<T> maker, Result<List<T>> result) {
        // Fetches a single page of at most 1000 items; later pages are never requested.
        getPage(type, category, false, 1, 1000, (data, error) -> {
            if (data == null) {
                result.onResult(null, error);
                return;
            }
            List<T> list = new ArrayList<>();
            JSONArray array = data.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                T item = maker.make(array.optJSONObject(i));
                // Items for which the maker returns null are skipped, so the list can be shorter
                // than the answer.
                if (item != null) {
                    list.add(item);
                }
            }
            result.onResult(list, null);
        });
    }

    protected interface ItemMaker<T> {
        T make(JSONObject item);
    }

    /** Animations of a sort; the answer's id is the animation type (1 in, 2 out, 3 loop). */
    @SuppressWarnings("unchecked")
    public void getNewAnim(String sortId, int type) {
        getItems(mType, sortId, o -> {
            AnimInfo info = new AnimInfo(o.optString("name"), o.optString("file"), o.optString("cover"));
            // The item's id is stored as its code and the caller's type as its animation type; the
            // duration defaults to 1 when absent.
            info.setCode(o.optInt("id"));
            info.setAnimType(type);
            info.setAnimDuration((float) o.optDouble("duration", 1));
            return info;
        }, (list, error) -> {
            // On failure the sort callback is preferred, and a data callback receives only the
            // type.
            if (list == null) {
                if (mSortCallBack != null) {
                    mSortCallBack.onFailed(error);
                } else if (mDataCallBack != null) {
                    mDataCallBack.onFailed(mType);
                }
            } else if (mSortCallBack instanceof SortAndDataCallBack) {
                ((SortAndDataCallBack<AnimInfo>) mSortCallBack).onData(list, Integer.toString(type));
            } else if (mDataCallBack != null) {
                // Reached only when the sort callback is not a SortAndDataCallBack; a plain sort
                // callback receives no items.
                mDataCallBack.onData(list, mType);
            }
        });
    }

    public void recycle() {
        // Only stops delivery; requests already running still finish their network work.
        mRecycled = true;
    }
}
