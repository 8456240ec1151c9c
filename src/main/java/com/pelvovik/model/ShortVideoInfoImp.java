/*
 * Represents one saved draft in two layers: summary fields the drafts list shows (name, cover,
 * duration, counts, update time), and the whole edit as a JSON string in data. Only the summary
 * fields and data cross a Parcel. The scene, overlay and music lists are transient caches built
 * lazily from data on first request; setData drops them so they are rebuilt from the new JSON.
 * Every JSON reader goes through json(), which turns null or unparseable data into an empty
 * object, so a broken draft yields defaults and empty lists.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.api.IShortVideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 草稿: what the drafts list shows of one saved edit, and the edit itself as JSON (pages, music,
 * dubbing, captions, stickers; see DraftManager), from which the editor's objects are made again.
 */
public class ShortVideoInfoImp implements IShortVideoInfo, Parcelable {
    private int id;
    private int type;
    private String name;
    private String cover;
    private float duration;
    private int sceneNum;
    private int musicNum;
    private long updateTime;
    private String data;
    /**
     * transient keeps these derived lists out of Java serialization; they are rebuilt from data on
     * demand.
     */
    private transient ArrayList<Scene> sceneList;
    private transient PipSortList pipList;
    private transient ArrayList<SoundInfo> musicInfos;

    public ShortVideoInfoImp(String name, String cover, float duration, int sceneNum, int musicNum) {
        this.name = name;
        this.cover = cover;
        this.duration = duration;
        this.sceneNum = sceneNum;
        this.musicNum = musicNum;
        // A new draft is stamped with the current wall-clock time in ms; the Parcel constructor
        // restores the stored stamp instead.
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * Reads in the same order writeToParcel writes. The cached lists are not in the parcel and
     * stay null, so first use rebuilds them from data.
     */
    protected ShortVideoInfoImp(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        cover = in.readString();
        duration = in.readFloat();
        sceneNum = in.readInt();
        musicNum = in.readInt();
        updateTime = in.readLong();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeFloat(duration);
        dest.writeInt(sceneNum);
        dest.writeInt(musicNum);
        dest.writeLong(updateTime);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortVideoInfoImp> CREATOR = new Creator<ShortVideoInfoImp>() {
        @Override
        public ShortVideoInfoImp createFromParcel(Parcel in) {
            return new ShortVideoInfoImp(in);
        }

        @Override
        public ShortVideoInfoImp[] newArray(int size) {
            return new ShortVideoInfoImp[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 0: the editor's drafts */
    public int getType() {
        return type;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getSceneNum() {
        return sceneNum;
    }

    @Override
    public int getMusicNum() {
        return musicNum;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Refreshes only the list summary; updateTime and data are left alone and have to be set
     * separately.
     */
    public void setSummary(String cover, float duration, int sceneNum, int musicNum) {
        this.cover = cover;
        this.duration = duration;
        this.sceneNum = sceneNum;
        this.musicNum = musicNum;
    }

    public String getData() {
        return data;
    }

    /** The edit as JSON; the objects are made from it again on next use. */
    public void setData(String data) {
        this.data = data;
        // Clearing the caches ties them to the current data: the next getSceneList, getPipList or
        // getMusicInfos call parses the new JSON instead of returning objects built from the old
        // one.
        sceneList = null;
        pipList = null;
        musicInfos = null;
    }

    /**
     * Parses data on every call, so each reader sees the latest string; null or malformed data
     * gives an empty object, on which every opt lookup returns its default.
     */
    private JSONObject json() {
        try {
            return data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Width over height of the video. */
    public float getProportionAsp() {
        // Falls back to 9/16 (0.5625, a portrait frame) when asp is absent or data cannot be
        // parsed.
        return (float) json().optDouble("asp", 9 / 16f);
    }

    /** Whether the ending is added after the pages. */
    public boolean isEnding() {
        // optBoolean gives false when the key is missing.
        return json().optBoolean("ending");
    }

    /** The pages; a page whose media cannot be read is left out. */
    public ArrayList<Scene> getSceneList() {
        // Built once per data value; later calls return the same list, so changes callers make to
        // it persist until setData.
        if (sceneList == null) {
            sceneList = new ArrayList<>();
            JSONArray pages = json().optJSONArray("pages");
            // A missing pages array leaves the list empty.
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                try {
                    // A page whose media cannot be opened throws InvalidArgumentException, which
                    // is caught below, so that page is skipped and the rest still load.
                    MediaObject media = new MediaObject(page.optString("media"));
                    // The stored page duration wins; without it, the media's own duration is used.
                    float duration = (float) page.optDouble("duration", media.getDuration());
                    if (media.getMediaType() == com.alvaza.models.MediaType.MEDIA_VIDEO_TYPE) {
                        float trimStart = (float) page.optDouble("trimStart");
                        // Trims a video to trimStart..trimStart+duration, but never past the
                        // file's end; e.g. trimStart 2, duration 5 and intrinsic 6 give a range of
                        // 2..6.
                        media.setTimeRange(trimStart, Math.min(trimStart + duration, media.getIntrinsicDuration()));
                        // When the file is too short to fill the stored duration (4 instead of 5
                        // in that example), the media's timeline range is set to 0..duration so
                        // the page keeps the stored length.
                        if (media.getDuration() < duration) {
                            media.setTimelineRange(0, duration);
                        }
                    } else {
                        // For non-video media, the stored duration is set as the intrinsic
                        // duration.
                        media.setIntrinsicDuration(duration);
                    }
                    // A missing or short clip array gives null, meaning no crop rectangle.
                    media.setClipRectF(rect(page.optJSONArray("clip"), null));
                    media.setShowAngle(page.optInt("angle"));
                    // The flip is stored by enum name; an absent key means FLIP_NONE.
                    media.setFlipType(FlipType.valueOf(page.optString("flip", FlipType.FLIP_NONE.name())));
                    Scene scene = VirtualVideo.createScene();
                    // Keeps the saved scene id so captions linked by their scene identifier still
                    // match this page; without one, the freshly generated identifier stays.
                    scene.identifier = page.optString("id", scene.identifier);
                    scene.addMedia(media);
                    sceneList.add(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return sceneList;
    }

    /** Background music first. */
    public ArrayList<SoundInfo> getMusicInfos() {
        // Cached like the scenes. The JSON order is kept, so the background track stored first
        // comes first.
        if (musicInfos == null) {
            musicInfos = new ArrayList<>();
            JSONArray music = json().optJSONArray("music");
            for (int i = 0; music != null && i < music.length(); i++) {
                musicInfos.add(sound(music.optJSONObject(i)));
            }
        }
        return musicInfos;
    }

    /** 配音 (sounds tied to captions). */
    public ArrayList<SoundInfo> getSoundInfos() {
        // Not cached: each call parses data again and returns a new list, so edits made to it are
        // not kept.
        ArrayList<SoundInfo> list = new ArrayList<>();
        JSONArray sounds = json().optJSONArray("sounds");
        for (int i = 0; sounds != null && i < sounds.length(); i++) {
            list.add(sound(sounds.optJSONObject(i)));
        }
        return list;
    }

    /**
     * Shared by music and dubbing entries. A missing name stays null, a missing path becomes an
     * empty string, start and end default to 0 (0..0 meaning the whole timeline to SoundInfo), and
     * mix defaults to 100.
     */
    private static SoundInfo sound(JSONObject o) {
        SoundInfo info = new SoundInfo();
        info.setId(o.optInt("id"));
        info.setName(o.optString("name", null));
        info.setPath(o.optString("path"));
        info.setLineTime(o.optInt("start"), o.optInt("end"));
        info.setMixFactor(o.optInt("mix", 100));
        return info;
    }

    /** Captions and stickers. */
    public PipSortList getPipList() {
        // Captions are added before stickers, so in the returned bottom-first list every caption
        // sits below every sticker.
        if (pipList == null) {
            pipList = new PipSortList();
            JSONObject json = json();
            JSONArray words = json.optJSONArray("words");
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONObject o = words.optJSONObject(i);
                WordInfoExt word = new WordInfoExt(o.optString("text"));
                // Keeps the saved id, or else the one the new caption generated; the identifier is
                // then derived from the final id, e.g. id 7 gives text_7.
                word.setId(o.optInt("id", word.getId()));
                word.setIdentifier("text_" + word.getId());
                // Without a saved rect, the caption keeps its current show rectangle.
                word.refreshShow(rect(o.optJSONArray("rect"), word.getShowRectF()));
                word.setTimeline(o.optInt("start"), o.optInt("end"));
                word.setIdentifierScene(o.optString("scene", null));
                word.setSpeechPath(o.optString("speech", null));
                // setCV is true exactly when a speech path was saved.
                word.setCV(word.getSpeechPath() != null);
                pipList.add(word);
            }
            JSONArray stickers = json.optJSONArray("stickers");
            for (int i = 0; stickers != null && i < stickers.length(); i++) {
                JSONObject o = stickers.optJSONObject(i);
                StickerInfo sticker = new StickerInfo();
                sticker.setId(o.optInt("id"));
                sticker.setPath(o.optString("path"));
                sticker.setCategory(o.optString("category", null), o.optString("icon", null));
                sticker.setResourceId(o.optString("resourceId", null));
                sticker.setTimelineRange(o.optInt("start"), o.optInt("end"));
                // pw and ph hold the parent size the rect was measured in; missing values give NaN
                // from optDouble, which StickerInfo's parentWidth > 0 check treats as unknown.
                sticker.setParent((float) o.optDouble("pw"), (float) o.optDouble("ph"));
                // A missing rect gives an empty RectF; setRectOriginal copies it either way.
                sticker.setRectOriginal(rect(o.optJSONArray("rect"), new RectF()));
                pipList.add(sticker);
            }
        }
        return pipList;
    }

    private static RectF rect(JSONArray a, RectF otherwise) {
        // Needs at least four numbers, read as left, top, right, bottom; extra entries are
        // ignored, and a shorter or absent array returns the fallback unchanged.
        return a == null || a.length() < 4 ? otherwise
                : new RectF((float) a.optDouble(0), (float) a.optDouble(1), (float) a.optDouble(2), (float) a.optDouble(3));
    }
}
