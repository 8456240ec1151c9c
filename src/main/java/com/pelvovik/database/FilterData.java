/*
 * Persists downloaded filters in the "filter" store, keyed by name; a second filter with the same
 * name overwrites the first.
 */
package com.pelvovik.database;

import com.dalrivio.camera.model.WebFilterInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 已下载滤镜, by name.
 */
public class FilterData extends ResourceData<WebFilterInfo> {
    private static final FilterData INSTANCE = new FilterData();

    private FilterData() {
        super("filter");
    }

    public static FilterData getInstance() {
        return INSTANCE;
    }

    @Override
    String key(WebFilterInfo item) {
        return item.getName();
    }

    @Override
    JSONObject toJson(WebFilterInfo f) throws JSONException {
        // The update time is stored under "time" and the local path under "path".
        return new JSONObject().put("id", f.getId()).put("url", f.getUrl()).put("cover", f.getCover())
                .put("name", f.getName()).put("time", f.getUpdatetime()).put("path", f.getLocalPath());
    }

    @Override
    WebFilterInfo fromJson(JSONObject o) {
        WebFilterInfo f = new WebFilterInfo(o.optString("id"), o.optString("url"), o.optString("cover"),
                o.optString("name"), o.optLong("time"));
        // A missing path reads back as null rather than empty, so a filter saved without a local
        // file has none.
        f.setLocalPath(o.optString("path", null));
        return f;
    }

    /**
     * A new ArrayList on each call.
     */
    public ArrayList<WebFilterInfo> getAll() {
        return new ArrayList<>(all());
    }
}
