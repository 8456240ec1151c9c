/*
 * Turns each catalogue request into a typed item list for the page. load fetches a category's JSON
 * items through SortModel.getItems, maps each with a per-kind ItemMaker, and hands the result to
 * answer. answer reports through mDataCallBack, sending a null list to onFailed and any other list
 * to onData, both tagged with mType. When no data callback is set, answer returns without
 * reporting.
 */
package com.pelvovik.model;

import android.content.Context;

import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.mvp.model.SortModel;

import org.json.JSONObject;

import java.util.List;

/**
 * 素材数据 of a catalogue page: the items of one category made into the models the page shows;
 * DataCallBack.onData gets them with the model's type.
 */
public class SortModelEx extends SortModel {

    public SortModelEx(Context context, String typeUrl, String dataUrl, String type, SortCallBack callBack) {
        super(context, typeUrl, dataUrl, type, callBack);
    }

    public SortModelEx(Context context, String typeUrl, String dataUrl, String type, DataCallBack callBack) {
        super(context, typeUrl, dataUrl, type, callBack);
    }

    /** 分类 of resources the SDK version min_ver can use (all of the stand-in's). */
    public void getApiSort(int minVer) {
        getApiSort();
    }

    private <T> void load(String category, ItemMaker<T> maker) {
        // The error argument is dropped; success or failure is judged in answer from whether the
        // list is null.
        getItems(mType, category, maker, (list, error) -> answer(list));
    }

    /**
     * An empty list counts as success and reaches onData; only null reaches onFailed.
     */
    private void answer(List<?> list) {
        if (mDataCallBack == null) {
            return;
        }
        if (list == null) {
            mDataCallBack.onFailed(mType);
        } else {
            mDataCallBack.onData(list, mType);
        }
    }

    /**
     * sticker chooses the sticker or caption kind, and the second constructor argument records
     * whether the item had a disf key at all, while disf itself defaults to 1. The same id fills
     * pid as an int (0 if it cannot be read as a number) and resourceId as a string.
     */
    private static StyleInfo style(JSONObject o, boolean sticker) {
        StyleInfo info = new StyleInfo(sticker, o.has("disf"));
        info.pid = o.optInt("id");
        info.resourceId = o.optString("id");
        info.category = o.optString("category");
        info.name = o.optString("name");
        info.icon = o.optString("cover");
        info.file = o.optString("file");
        info.disf = (float) o.optDouble("disf", 1);
        return info;
    }

    public void getStickerData(String category) {
        load(category, o -> {
            StyleInfo info = style(o, true);
            // The requested category overrides the item's own category field, so stickers are
            // labelled by the category they were loaded under.
            info.category = category;
            return info;
        });
    }

    /**
     * Loaded with the sticker mapping, so these items arrive as sticker StyleInfo objects.
     */
    public void getShelterFromData(String category) {
        getStickerData(category);
    }

    public void getSubtitle(String category) {
        load(category, o -> style(o, false));
    }

    public void getCoverTemplate(String category) {
        load(category, o -> new CoverTemplateInfo(o.optString("id"), category, o.optString("name"),
                o.optString("cover"), o.optString("file")));
    }

    /**
     * Only category selects the items; type and name are not read here.
     */
    public void getFilterData(String type, String category, String name) {
        load(category, o -> new WebFilterInfo(o.optString("id"), o.optString("file"), o.optString("cover"),
                o.optString("name"), o.optLong("updatetime")));
    }

    public void getEffectsData(String category, String name) {
        load(category, o -> new EffectFilterInfo(o.optString("name"), o.optString("cover"), o.optString("file")));
    }

    /**
     * The item's id becomes the animation code, and duration defaults to 1 when absent.
     */
    private AnimInfo anim(JSONObject o) {
        AnimInfo info = new AnimInfo(o.optString("name"), o.optString("file"), o.optString("cover"));
        info.setCode(o.optInt("id"));
        info.setAnimDuration((float) o.optDouble("duration", 1));
        return info;
    }

    /**
     * Sticker and caption animations share one mapping and differ only in the category requested.
     */
    public void getStickerAnim(String category, String name) {
        load(category, this::anim);
    }

    public void getWordAnim(String category, String name) {
        load(category, this::anim);
    }

    public void getTransition(Context context, String category) {
        load(category, o -> new TransitionInfo(o.optString("id"), o.optString("cover"), o.optString("name"),
                o.optString("file"), (float) o.optDouble("duration", 1)));
    }

    public void getSubtitleTemplate(String category) {
        load(category, o -> new WordTemplateInfo(o.optString("name")));
    }

    public void getBooksStyle(String category) {
        load(category, o -> new ImageBean(o.optString("name"), o.optString("file")));
    }

    /** 素材库: a category's clips, or the clips whose names hold the text when isSearch. */
    public void getMaterial(boolean isSearch, String key) {
        // Unlike load, this goes through getPage and reads the items from the response's list
        // array.
        getPage(mType, key, isSearch, 1, 1000, (data, error) -> {
            java.util.ArrayList<MaterialLibrary> list = null;
            // A null response leaves list null, so answer reports failure; a response without a
            // list array gives an empty list, which is reported as data.
            if (data != null) {
                list = new java.util.ArrayList<>();
                org.json.JSONArray array = data.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    list.add(new MaterialLibrary(o.optString("name"), o.optString("cover"), o.optString("file")));
                }
            }
            answer(list);
        });
    }

    /** Items of a category as named resources (fonts, voices, ...). */
    public void getCategory(ISortApi sortApi) {
        // The category's id selects the items; each item's own id is set after construction
        // because ICategoryApi takes it only through setId.
        load(sortApi.getId(), o -> {
            ICategoryApi api = new ICategoryApi(o.optString("file"), o.optString("cover"), o.optString("name"));
            api.setId(o.optString("id"));
            return api;
        });
    }
}
