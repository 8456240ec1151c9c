/*
 * Persists downloaded effects through ResourceData in the "effect" store, keyed by name, so saving
 * an effect whose name already exists replaces it.
 */
package com.pelvovik.database;

import com.pelvovik.model.EffectFilterInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载特效, by name.
 */
public class EffectData extends ResourceData<EffectFilterInfo> {
    private static final EffectData INSTANCE = new EffectData();

    private EffectData() {
        super("effect");
    }

    public static EffectData getInstance() {
        return INSTANCE;
    }

    @Override
    String key(EffectFilterInfo item) {
        return item.getName();
    }

    @Override
    JSONObject toJson(EffectFilterInfo e) throws JSONException {
        // Only name, icon and file are stored; fromJson reads them back, with empty strings for
        // any that are missing.
        return new JSONObject().put("name", e.getName()).put("icon", e.getIcon()).put("file", e.getFile());
    }

    @Override
    EffectFilterInfo fromJson(JSONObject o) {
        return new EffectFilterInfo(o.optString("name"), o.optString("icon"), o.optString("file"));
    }

    /**
     * A fresh list on each call, so callers may change it without touching the store.
     */
    public List<EffectFilterInfo> queryAll() {
        return new ArrayList<>(all());
    }
}
