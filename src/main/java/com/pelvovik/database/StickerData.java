/*
 * Persists catalogue stickers in the "sticker" store, keyed by icon, and lets subclasses such as
 * LocalStickerData reuse the same format under their own store name. getAll can narrow the stored
 * list to downloaded stickers.
 */
package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 已下载贴纸: the stickers downloaded from the catalogue, by icon.
 */
public class StickerData extends ResourceData<StyleInfo> {
    private static final StickerData INSTANCE = new StickerData("sticker");

    /**
     * Package-private so that a subclass can choose its own preference file.
     */
    StickerData(String name) {
        super(name);
    }

    public static StickerData getInstance() {
        return INSTANCE;
    }

    @Override
    String key(StyleInfo item) {
        // Two stickers with the same icon share one entry, and the later replace wins.
        return item.icon;
    }

    @Override
    JSONObject toJson(StyleInfo s) throws JSONException {
        return new JSONObject().put("pid", s.pid).put("resourceId", s.resourceId).put("category", s.category)
                .put("icon", s.icon).put("name", s.name).put("file", s.file).put("path", s.mlocalpath)
                .put("downloaded", s.isdownloaded).put("w", s.srcWidth).put("h", s.srcHeight);
    }

    @Override
    StyleInfo fromJson(JSONObject o) {
        StyleInfo s = new StyleInfo(true, false);
        s.pid = o.optInt("pid");
        s.resourceId = o.optString("resourceId", null);
        s.category = o.optString("category", null);
        s.icon = o.optString("icon");
        s.name = o.optString("name", null);
        s.file = o.optString("file", null);
        s.mlocalpath = o.optString("path", null);
        s.isdownloaded = o.optBoolean("downloaded");
        // Missing w or h read back as NaN, since optDouble defaults to NaN; missing optional
        // strings read back as null, and the icon as empty.
        s.srcWidth = (float) o.optDouble("w");
        s.srcHeight = (float) o.optDouble("h");
        return s;
    }

    /** The stickers (only the downloaded ones when downloaded is true). */
    public ArrayList<StyleInfo> getAll(boolean downloaded) {
        ArrayList<StyleInfo> list = new ArrayList<>();
        for (StyleInfo s : all()) {
            // With downloaded false every stored sticker is returned; with true only those flagged
            // downloaded are kept.
            if (!downloaded || s.isdownloaded) {
                list.add(s);
            }
        }
        return list;
    }
}
