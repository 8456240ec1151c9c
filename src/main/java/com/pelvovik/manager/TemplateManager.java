/*
 * The singleton loads a template zip through setLocalPath, or a saved draft through setDraft. It
 * keeps the parsed TemplateInfo, the book flag, the AE slots and the media the user puts in them.
 * setLocalPath clears that state first. It unzips next to the zip when needed and parses
 * config.json, then builds a book edit with book() or fills the slot list. It reports the result
 * through the callback before it returns. Callers then read isBook and getTemplateInfo, read the
 * slots, and store their choices with setMediaList.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 模板管理: the template being used. A template is a zip holding config.json and its files:
 * a book ("book": true) has "pages" [{media, duration, text}], "music", "asp" (w/h) and "ending";
 * an AE template has "ae" (its animation JSON), "fps" and "replace" [{type image|video|any,
 * duration (s)}] slots for the user's media. A draft is used like a book.
 */
public class TemplateManager {
    /**
     * One instance, so a template loaded here is seen by every later caller.
     */
    private static final TemplateManager INSTANCE = new TemplateManager();

    public interface Callback {
        void onResult(boolean result);
    }

    private TemplateInfo mTemplateInfo;
    private boolean mIsBook;
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();
    /**
     * Kept apart from the slots: the slots come from the template, and this list is filled only by
     * setMediaList.
     */
    private final ArrayList<ReplaceMedia> mMediaList = new ArrayList<>();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    /** Unzips (once) and reads the template; the callback tells whether it could be used. */
    public void setLocalPath(String zipPath, Callback callback) {
        // Cleared before parsing, so a load that throws leaves getTemplateInfo returning null
        // instead of the previous template.
        mTemplateInfo = null;
        mReplaceList.clear();
        mMediaList.clear();
        boolean result;
        try {
            // "/x/t.zip" unzips to "/x/t_dir"; a path without ".zip" at the end just gets "_dir"
            // appended.
            String folder = zipPath.replaceAll("\\.zip$", "") + "_dir";
            // An existing config.json counts as already unzipped, so later loads of the same zip
            // skip unzipping.
            if (!new File(folder, "config.json").exists()) {
                FileUtils.unzip(null, zipPath, folder);
            }
            JSONObject config = new JSONObject(new String(Files.readAllBytes(new File(folder, "config.json").toPath()),
                    StandardCharsets.UTF_8));
            // A missing "book" key reads as false, so the config is treated as an AE template.
            mIsBook = config.optBoolean("book");
            ShortVideoInfoImp info = null;
            if (mIsBook) {
                info = book(folder, config);
            } else {
                JSONArray slots = config.optJSONArray("replace");
                for (int i = 0; slots != null && i < slots.length(); i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    String type = slot.optString("type");
                    // Any type other than "image" or "video" leaves the slot unlocked, a missing
                    // duration counts as 3 seconds, and the index i keeps the slot's place in
                    // "replace".
                    mReplaceList.add(new ReplaceMedia(ReplaceType.TypeScene, "image".equals(type) ? LockingType.LockingImage
                            : "video".equals(type) ? LockingType.LockingVideo : LockingType.LockingNone,
                            Utils.s2ms((float) slot.optDouble("duration", 3)), i));
                }
            }
            // For an AE template info is null; only a book carries a ready edit.
            mTemplateInfo = new TemplateInfo(folder, config, info);
            // A book is usable only with at least one page, and an AE template only when it has an
            // "ae" key.
            result = mIsBook ? !info.getSceneList().isEmpty() : config.has("ae");
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
            result = false;
        }
        // The callback runs exactly once, on the calling thread.
        callback.onResult(result);
    }

    /** The book's edit: pages with their texts bound to them, and the music. */
    private static ShortVideoInfoImp book(String folder, JSONObject config) throws JSONException {
        // Builds data with the same keys DraftManager saves (pages, words, music), so a book opens
        // like a draft.
        JSONArray pages = new JSONArray(), words = new JSONArray(), music = new JSONArray();
        JSONArray src = config.optJSONArray("pages");
        // Running start of the current page, in the units Utils.s2ms returns; page durations of
        // 2000 and 3000 give the second page's text start 2000 and end 5000, and that page stores
        // 3.0.
        int time = 0;
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject p = src.getJSONObject(i);
            // A fresh id per page; each caption's "scene" holds it, which binds the text to its
            // page.
            String id = UUID.randomUUID().toString();
            int duration = Utils.s2ms((float) p.optDouble("duration", 3));
            // Media paths are resolved inside the unzipped folder, and a page without "media"
            // throws, so the whole load fails.
            pages.put(new JSONObject().put("id", id).put("media", new File(folder, p.getString("media")).getPath())
                    .put("duration", duration / 1000.0));
            // Pages with no text get no caption, so there can be fewer words than pages.
            if (!TextUtils.isEmpty(p.optString("text"))) {
                words.put(new JSONObject().put("id", Utils.getId()).put("text", p.getString("text")).put("scene", id)
                        .put("start", time).put("end", time + duration));
            }
            time += duration;
        }
        // At most one music entry, with its mix defaulting to 100.
        if (!TextUtils.isEmpty(config.optString("music"))) {
            music.put(new JSONObject().put("path", new File(folder, config.getString("music")).getPath())
                    .put("mix", config.optInt("mix", 100)));
        }
        // The summary uses the first page's media as the cover, time / 1000f as the length, the
        // page count and the music count.
        ShortVideoInfoImp info = new ShortVideoInfoImp(config.optString("name"), pages.length() > 0
                ? pages.getJSONObject(0).getString("media") : null, time / 1000f, pages.length(), music.length());
        // A missing aspect defaults to 9/16 (0.5625), a portrait frame.
        info.setData(new JSONObject().put("asp", config.optDouble("asp", 9 / 16.0)).put("ending", config.optBoolean("ending"))
                .put("pages", pages).put("words", words).put("music", music).toString());
        return info;
    }

    /** A saved draft, to be edited again as a book. */
    public void setDraft(ShortVideoInfoImp draft) {
        // A draft has no folder or config and no slots; the media list set earlier is not cleared
        // here.
        mIsBook = true;
        mReplaceList.clear();
        draft.setData(draft.getData());
        mTemplateInfo = new TemplateInfo(null, null, draft);
    }

    public boolean isBook() {
        return mIsBook;
    }

    public TemplateInfo getTemplateInfo() {
        return mTemplateInfo;
    }

    /** The AE template's slots. */
    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        // The live list, so changes made by callers are kept here.
        return mReplaceList;
    }

    /** The media the user put in the slots. */
    public void setMediaList(ArrayList<ReplaceMedia> list) {
        // The entries are copied into this list, so the caller's list can change later; the
        // ReplaceMedia objects themselves are shared.
        mMediaList.clear();
        mMediaList.addAll(list);
    }

    public ArrayList<ReplaceMedia> getMediaList() {
        return mMediaList;
    }
}
