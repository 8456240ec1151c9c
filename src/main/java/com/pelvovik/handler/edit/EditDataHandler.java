/*
 * Holds the audio and overlay lists of one edit and keeps the draft in step with them. The
 * constructor or setShortVideoInfo fills the lists from a ShortVideoInfoImp, sorting its pips by
 * type, and hands this handler to DraftManager. Each add or delete ends in onChanged, which saves
 * the draft when asked and then tells the listener. addOffsetTime and deleteOffsetTime shift or
 * drop overlays and dubbing when a page is inserted or removed. getPipList builds a new
 * PipSortList from the stored lists on every call.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑数据: everything laid over the pages (music, dubbing, captions, text templates, stickers,
 * filters, effects, collages), in ms. Changes are saved to the draft.
 */
public class EditDataHandler {

    /** What the data needs from its editor. */
    public interface OnChangeDataListener {
        VirtualVideoView getEditor();

        VirtualVideo getEditorVideo();

        List<Scene> getSceneList();

        void onFreshCover();

        void setSceneList(ArrayList<Scene> list);

        FrameLayout getContainer();

        /**
         * Called by onChanged after each add or delete here, with freshDraft true only when the
         * change was also saved to the draft.
         */
        void onChange(boolean freshDraft);

        void updateDate(TimeDataInfo info, int transitionIndex);

        void onSeekTo(int time, boolean fromUser);

        void onRefresh(boolean isFromPause);

        int getCurrentTime();

        boolean isMenuShow();

        void setAsp(float aspectRatio);

        void pipInvalidate();

        void onSelectData(int type);

        void onUndoReduction(int type, boolean result);
    }

    /**
     * May be null; onChanged checks it before calling, and setListener can replace it after
     * construction.
     */
    private OnChangeDataListener mListener;
    /**
     * Background music; unlike mSoundList it is not searched by find and is not shifted or trimmed
     * by the time-offset methods.
     */
    private final ArrayList<SoundInfo> mMusicList = new ArrayList<>();
    /**
     * Dubbing clips; a clip whose id equals a caption's id is dropped together with that caption
     * by deleteWordNewInfo.
     */
    private final ArrayList<SoundInfo> mSoundList = new ArrayList<>();
    private final ArrayList<WordInfoExt> mWordList = new ArrayList<>();
    private final ArrayList<WordTemplateInfo> mWordTemplateList = new ArrayList<>();
    private final ArrayList<StickerInfo> mStickerList = new ArrayList<>();
    private final ArrayList<FilterInfo> mFilterList = new ArrayList<>();
    private final ArrayList<ExtEffectInfo> mEffectList = new ArrayList<>();
    private final ArrayList<CollageInfo> mCollageList = new ArrayList<>();
    /**
     * Set by initEnding; while it is null getThemeLast reports 0.
     */
    private MediaObject mEnding;
    /**
     * Cache for getWatermark, rebuilt when the configured watermark path stops matching its media
     * path.
     */
    private CollageInfo mWatermark;
    /**
     * Aspect ratio taken from the ShortVideoInfoImp in setShortVideoInfo; 0 until then.
     */
    private float mAsp;
    private int mEditMode;
    private int mDuration;

    /**
     * With a null info the lists stay empty and DraftManager is not given this handler until
     * setShortVideoInfo is called.
     */
    public EditDataHandler(Context context, ShortVideoInfoImp info, OnChangeDataListener listener) {
        mListener = listener;
        if (info != null) {
            setShortVideoInfo(info);
        }
    }

    public void setListener(OnChangeDataListener listener) {
        mListener = listener;
    }

    public OnChangeDataListener getListener() {
        return mListener;
    }

    /** Takes the edit's music, dubbing, captions and stickers; the draft follows this data. */
    public void setShortVideoInfo(ShortVideoInfoImp info) {
        // The lists are appended to, not cleared, so a second call adds the same items again.
        mAsp = info.getProportionAsp();
        mMusicList.addAll(info.getMusicInfos());
        mSoundList.addAll(info.getSoundInfos());
        // Any other pip type is skipped. The WordTemplateInfo test must come first because a
        // template also passes the WordInfoExt test and would otherwise land among the captions.
        for (IPip pip : info.getPipList()) {
            if (pip instanceof WordTemplateInfo) {
                mWordTemplateList.add((WordTemplateInfo) pip);
            } else if (pip instanceof WordInfoExt) {
                mWordList.add((WordInfoExt) pip);
            } else if (pip instanceof StickerInfo) {
                mStickerList.add((StickerInfo) pip);
            }
        }
        // DraftManager is the one whose onSaveDraft is reached later through onChanged and
        // onDeleteStep.
        DraftManager.getInstance().setDataHandler(this);
    }

    public float getAsp() {
        return mAsp;
    }

    /**
     * Returns the stored list itself, as every getter here does: changes made through it bypass
     * onChanged, so no draft is saved and the listener is not told.
     */
    public ArrayList<SoundInfo> getMusicInfoList() {
        return mMusicList;
    }

    public ArrayList<SoundInfo> getSoundInfoList() {
        return mSoundList;
    }

    public ArrayList<WordInfoExt> getWordNewList() {
        return mWordList;
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return mWordTemplateList;
    }

    public ArrayList<StickerInfo> getStickerInfo() {
        return mStickerList;
    }

    public ArrayList<FilterInfo> getFilterList() {
        return mFilterList;
    }

    public ArrayList<ExtEffectInfo> getEffectList() {
        return mEffectList;
    }

    public ArrayList<CollageInfo> getCollageList() {
        return mCollageList;
    }

    /** All overlays, bottom first: collages, effects, filters, stickers, text templates, captions. */
    public PipSortList getPipList() {
        // Because this is a new list, deleteOffsetTime can loop over it while remove() takes items
        // out of the stored lists without disturbing the loop.
        PipSortList list = new PipSortList();
        list.addAll(mCollageList);
        list.addAll(mEffectList);
        list.addAll(mFilterList);
        list.addAll(mStickerList);
        list.addAll(mWordTemplateList);
        list.addAll(mWordList);
        return list;
    }

    /**
     * Same result as getPipList, a newly built list each call.
     */
    public PipSortList getPipSortList() {
        return getPipList();
    }

    /** The ending added after the pages. */
    public void initEnding(MediaObject ending) {
        mEnding = ending;
    }

    public MediaObject getEnding() {
        return mEnding;
    }

    /** Length of the ending (ms); nothing may be laid over it. */
    public int getThemeLast() {
        // The ending's duration is passed through Utils.s2ms to give ms; with no ending the result
        // is 0.
        return mEnding == null ? 0 : Utils.s2ms(mEnding.getDuration());
    }

    /** The watermark of the export configuration, shown over the whole video, or null. */
    public CollageInfo getWatermark() {
        // Read on every call, so a changed export configuration applies from the next call on.
        String path = SdkEntry.getSdkService().getExportConfig().watermarkPath;
        if (path == null) {
            return null;
        }
        // A new CollageInfo is built only when none is cached or the path differs from the cached
        // media's path; otherwise the same object comes back each time.
        if (mWatermark == null || !path.equals(mWatermark.getMediaObject().getMediaPath())) {
            try {
                mWatermark = new CollageInfo(new MediaObject(path), null, null);
            } catch (InvalidArgumentException e) {
                return null;
            }
        }
        return mWatermark;
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
    }

    /** The video's length (ms). */
    public void setEditingVideoDuration(int duration) {
        mDuration = duration;
    }


    /**
     * Searches dubbing clips only and returns the first with that id, or null; with duplicate ids
     * the later entries are never found.
     */
    public SoundInfo find(int id) {
        for (SoundInfo info : mSoundList) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    public void addMusic(SoundInfo info, boolean save) {
        // Duplicates are allowed; with save false the listener still gets onChange(false) but no
        // draft is saved.
        mMusicList.add(info);
        onChanged(save);
    }

    public void deleteSound(SoundInfo info) {
        // Removal goes by equals; even when the sound was not in the list the draft is saved and
        // the listener told.
        mSoundList.remove(info);
        onChanged(true);
    }

    public void addWordNewInfo(WordInfoExt info, boolean save) {
        mWordList.add(info);
        onChanged(save);
    }

    public void deleteWordNewInfo(WordInfoExt info) {
        mWordList.remove(info);
        // Only the first dubbing clip with the caption's id is removed along with it.
        SoundInfo sound = find(info.getId());
        if (sound != null) {
            mSoundList.remove(sound);
        }
        onChanged(true);
    }

    public void addWordTemplateInfo(WordTemplateInfo info, boolean save) {
        mWordTemplateList.add(info);
        onChanged(save);
    }

    public void deleteWordTemplateInfo(WordTemplateInfo info) {
        mWordTemplateList.remove(info);
        onChanged(true);
    }

    /** Adds (or, with the same id, replaces) a sticker; returns its layer index. */
    public int addSticker(StickerInfo info, boolean save) {
        // Matches by id, not identity, so an edited copy keeps the old one's layer. E.g. ids [4,
        // 7, 9]: adding id 7 replaces index 1 and returns 1; adding id 12 appends and returns 3.
        for (int i = 0; i < mStickerList.size(); i++) {
            if (mStickerList.get(i).getId() == info.getId()) {
                mStickerList.set(i, info);
                onChanged(save);
                return i;
            }
        }
        mStickerList.add(info);
        onChanged(save);
        return mStickerList.size() - 1;
    }

    public void updateSticker(StickerInfo info) {
        // Always saves the draft; a sticker with an id not yet present is appended rather than
        // ignored.
        addSticker(info, true);
    }

    public boolean deleteSticker(StickerInfo info) {
        // Unlike the other deletes, the draft is saved and the listener told only when something
        // was actually removed.
        boolean removed = mStickerList.remove(info);
        if (removed) {
            onChanged(true);
        }
        return removed;
    }

    /** Deletes a sticker from the layout screen. */
    public void deleteSFSticker(StickerInfo info) {
        deleteSticker(info);
    }

    public void addFilterInfo(FilterInfo info, boolean save) {
        // No id check here or in addEffect and addCollage, so the same item added twice is held
        // twice.
        mFilterList.add(info);
        onChanged(save);
    }

    public void addEffect(ExtEffectInfo info, boolean save) {
        mEffectList.add(info);
        onChanged(save);
    }

    public void addCollage(CollageInfo info, boolean save) {
        mCollageList.add(info);
        onChanged(save);
    }

    /**
     * A page of length offset was inserted at start: everything from start on moves later
     * (lastDuration is the length before).
     */
    public void addOffsetTime(int start, int lastDuration, int offset) {
        // Collages shift here too, unlike in deleteOffsetTime. The test is inclusive: with start
        // 3000 and offset 2000, a sticker at 3000 moves to 5000 while one at 2999 stays.
        for (IPip pip : getPipList()) {
            if (pip.getStart() >= start) {
                move(pip, offset);
            }
        }
        // Start and end both gain offset, so each clip keeps its length; music is not moved.
        for (SoundInfo sound : mSoundList) {
            if (sound.getStart() >= start) {
                sound.setLineTime(sound.getStart() + offset, sound.getEnd() + offset);
            }
        }
        onChanged(true);
    }

    /**
     * The page start..end was removed (offset = start - end): what starts in it goes, what starts
     * after it moves earlier. Collages are left to the page's own removal.
     */
    public void deleteOffsetTime(int start, int end, int from, int lastDuration, int offset) {
        // Collages are neither removed nor shifted by this method.
        for (IPip pip : getPipList()) {
            if (pip instanceof CollageInfo) {
                continue;
            }
            // Items starting in [start, end) are dropped; others starting at or after from move by
            // offset, which is negative. E.g. start 2000, end 5000, from 5000, offset -3000: an
            // item at 4000 is removed, one at 6000 moves to 3000, one at 1000 stays.
            if (pip.getStart() >= start && pip.getStart() < end) {
                remove(pip);
            } else if (pip.getStart() >= from) {
                move(pip, offset);
            }
        }
        // An explicit Iterator lets clips be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<SoundInfo> sounds = mSoundList.iterator();
        while (sounds.hasNext()) {
            SoundInfo sound = sounds.next();
            if (sound.getStart() >= start && sound.getStart() < end) {
                sounds.remove();
            } else if (sound.getStart() >= from) {
                sound.setLineTime(sound.getStart() + offset, sound.getEnd() + offset);
            }
        }
        onChanged(true);
    }

    private void move(IPip pip, int offset) {
        // Each type takes the offset in its own unit: captions, effects and collages through
        // Utils.ms2s, stickers and filters in ms as given. Text templates pass the WordInfoExt
        // test and move like captions; a pip of no listed type is left as is.
        if (pip instanceof WordInfoExt) {
            ((WordInfoExt) pip).offset(Utils.ms2s(offset));
        } else if (pip instanceof StickerInfo) {
            ((StickerInfo) pip).offset(offset);
        } else if (pip instanceof FilterInfo) {
            ((FilterInfo) pip).offset(offset);
        } else if (pip instanceof ExtEffectInfo) {
            ((ExtEffectInfo) pip).offset(Utils.ms2s(offset));
        } else if (pip instanceof CollageInfo) {
            ((CollageInfo) pip).offset(Utils.ms2s(offset));
        }
    }

    private void remove(IPip pip) {
        // A caption also has removeListLiteObject called on its caption object before it leaves
        // the lists.
        if (pip instanceof WordInfoExt) {
            ((WordInfoExt) pip).getCaption().removeListLiteObject();
        }
        // The pip is removed from every list it could be in; lists without it are unchanged, and
        // mCollageList is not touched.
        mWordList.remove(pip);
        mWordTemplateList.remove(pip);
        mStickerList.remove(pip);
        mFilterList.remove(pip);
        mEffectList.remove(pip);
    }

    /** A deletion that could be undone; the draft keeps it. */
    public void onDeleteStep() {
        // Saves with type 0 but, unlike onChanged, does not call the listener.
        onSaveDraft(0);
    }

    public void onSaveDraft(int type) {
        // The type goes to DraftManager unchanged; the callers in this class always pass 0.
        DraftManager.getInstance().onSaveDraft(type);
    }

    private void onChanged(boolean save) {
        // With save false only the listener hears of the change, which then lives in memory until
        // a later save.
        if (save) {
            onSaveDraft(0);
        }
        if (mListener != null) {
            mListener.onChange(save);
        }
    }
}
