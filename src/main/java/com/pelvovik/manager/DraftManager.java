/*
 * The singleton holds the edit's record (setShortInfo) and its edit data (setDataHandler), and
 * both must be set before onSaveDraft does anything. onSaveDraft reads pages, music, dubbing,
 * captions and stickers from the handler and turns them into JSON arrays. It merges them into the
 * record's data, refreshes the record's summary and time, then writes it through DraftData. sound
 * and rect give the shared JSON shapes of sound entries and rectangles.
 */
package com.pelvovik.manager;

import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.publik.database.DraftData;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 草稿管理: saves the edit being made (its pages, music, dubbing, captions and stickers as the
 * draft's JSON) into the drafts database; the first save adds the draft, later ones update it.
 */
public class DraftManager {
    /**
     * Created eagerly, so every caller shares the same record and handler until they are replaced.
     */
    private static final DraftManager INSTANCE = new DraftManager();
    private ShortVideoInfoImp mInfo;
    private EditDataHandler mDataHandler;

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    public void setShortInfo(ShortVideoInfoImp info) {
        mInfo = info;
    }

    public void setDataHandler(EditDataHandler handler) {
        mDataHandler = handler;
    }

    /** Saves the draft now (nothing before an edit was started). */
    public synchronized void onSaveDraft(int type) {
        // Returns quietly when no edit has been started or the handler has no listener to give the
        // scene list.
        if (mInfo == null || mDataHandler == null || mDataHandler.getListener() == null) {
            return;
        }
        try {
            // Starts from the record's existing data, so keys other than the five arrays and
            // "ending" are kept (for example the "asp" a book template writes); null data starts
            // from an empty object.
            JSONObject json = new JSONObject(mInfo.getData() == null ? "{}" : mInfo.getData());
            JSONArray pages = new JSONArray(), music = new JSONArray(), sounds = new JSONArray(),
                    words = new JSONArray(), stickers = new JSONArray();
            float duration = 0;
            String cover = null;
            List<Scene> scenes = mDataHandler.getListener().getSceneList();
            for (Scene scene : scenes) {
                // Only the first media of each scene is saved, and scenes without media are
                // skipped.
                MediaObject media = scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
                // The ending scene is left out of the pages; only the "ending" flag records it.
                if (media == null || media == mDataHandler.getEnding()) {
                    continue;
                }
                // trimStart is kept only for video media and is 0 for the others; putting a null
                // clip removes the "clip" key, and the flip type is stored by its enum name.
                pages.put(new JSONObject().put("id", scene.identifier).put("media", media.getMediaPath())
                        .put("duration", scene.getDuration()).put("trimStart",
                                media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE ? media.getTrimStart() : 0)
                        .put("clip", media.getClipRectF() == null ? null : rect(media.getClipRectF()))
                        .put("angle", media.getShowAngle()).put("flip", media.getFlipType().name()));
                // The total is the sum of the kept pages, so 3 and 2.5 give 5.5; the ending adds
                // nothing.
                duration += scene.getDuration();
                // The cover is the media of the first kept page, or null when no page is kept.
                if (cover == null) {
                    cover = media.getMediaPath();
                }
            }
            for (SoundInfo info : mDataHandler.getMusicInfoList()) {
                music.put(sound(info));
            }
            for (SoundInfo info : mDataHandler.getSoundInfoList()) {
                sounds.put(sound(info));
            }
            for (WordInfoExt word : mDataHandler.getWordNewList()) {
                words.put(new JSONObject().put("id", word.getId()).put("text", word.getText())
                        .put("scene", word.getIdentifierScene()).put("start", word.getStart()).put("end", word.getEnd())
                        .put("rect", rect(word.getShowRectF())).put("speech", word.getSpeechPath()));
            }
            for (StickerInfo sticker : mDataHandler.getStickerInfo()) {
                stickers.put(new JSONObject().put("id", sticker.getId()).put("path", sticker.getPath())
                        .put("category", sticker.getCategory()).put("icon", sticker.getIcon())
                        .put("resourceId", sticker.getResourceId()).put("start", sticker.getStart())
                        .put("end", sticker.getEnd()).put("rect", rect(sticker.getRectOriginal()))
                        .put("pw", sticker.getParentWidth()).put("ph", sticker.getParentHeight()));
            }
            // The five arrays replace any earlier ones on every save.
            json.put("pages", pages).put("music", music).put("sounds", sounds).put("words", words).put("stickers", stickers)
                    .put("ending", mDataHandler.getEnding() != null);
            mInfo.setData(json.toString());
            // The sound count adds the music and the dubbing, so 1 music and 2 dubbings give 3.
            mInfo.setSummary(cover, duration, pages.length(), music.length() + sounds.length());
            mInfo.setUpdateTime(System.currentTimeMillis());
            // An id of 0 or less means the record was never stored, so the update is skipped and
            // it is inserted. An update that changes nothing also falls back to an insert.
            if (mInfo.getId() <= 0 || DraftData.getInstance().update(mInfo) <= 0) {
                DraftData.getInstance().insert(mInfo);
            }
        } catch (JSONException e) {
            // Every JSON step runs before setData, so a JSON failure leaves the record and the
            // database as they were.
            e.printStackTrace();
        }
    }

    /**
     * Used for both the music and the dubbing lists, so both store the same six keys.
     */
    private static JSONObject sound(SoundInfo info) throws JSONException {
        return new JSONObject().put("id", info.getId()).put("name", info.getName()).put("path", info.getPath())
                .put("start", info.getStart()).put("end", info.getEnd()).put("mix", info.getMixFactor());
    }

    /**
     * Stores the rectangle as [left, top, right, bottom]; RectF(10, 20, 110, 70) becomes [10, 20,
     * 110, 70].
     */
    private static JSONArray rect(RectF r) throws JSONException {
        return new JSONArray().put(r.left).put(r.top).put(r.right).put(r.bottom);
    }
}
