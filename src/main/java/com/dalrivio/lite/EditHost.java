/*
 * Abstract activity that hosts the editor's sticker and tracking panels and answers their player
 * and data callbacks. Opening a panel pauses the editor and swaps the panel into the lite_panel
 * container; onSure hides it and calls onChanged so the subclass rebuilds the video. Stickers live
 * in mData, and only the last one in its list is edited, deleted, tracked or used for the drag
 * rectangle. Player callbacks convert between the panels' whole milliseconds and the editor's
 * seconds. Many other callbacks do nothing or return false, 0 or null.
 */
package com.dalrivio.lite;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.dalrivio.publik.R;
import com.dalrivio.publik.base.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.PermissionInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool screen as host of the editor's sticker and motion-tracking panels (视频贴纸): it is
 * their player and data (VideoHandlerListener, ITrackerListener) and shows one of them at a time
 * in the panel area. The stickers are kept in its EditDataHandler; the last one is the one edited,
 * deleted or tracked.
 */
abstract class EditHost extends BaseActivity implements VideoHandlerListener, ITrackerListener {
    /**
     * The sticker list that last() reads; panels see it through getParamHandler.
     */
    private final EditDataHandler mData = new EditDataHandler(this, null, null);
    /**
     * Created on the first sticker() call and reused afterwards, so deleteSticker does nothing
     * until that panel has been opened once.
     */
    private StickerFragment mStickers;
    /**
     * The panel now shown, or null; showPanel receives it so it can swap it out.
     */
    private BaseFragment mPanel;

    /** The video was changed by a panel: build it again. */
    abstract void onChanged();

    /** 添加贴纸 */
    void sticker() {
        if (mStickers == null) {
            UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
            mStickers = StickerFragment.newInstance(ui.mResTypeUrl, ui.stickerUrl, ui.mMinVerSticker, false);
            mStickers.setDragHandler(new EditDragHandler(this, this, null, false, false));
        }
        // Puts the reused panel back into add mode each time it opens.
        mStickers.setIsAdd();
        panel(mStickers);
    }

    /** 编辑贴纸: the last sticker in the sticker panel. */
    void editSticker() {
        StickerInfo last = last();
        if (last != null) {
            // Opens the panel first so that mStickers exists before the sticker is handed to it.
            sticker();
            mStickers.onEditSticker(last);
        }
    }

    /** 删除贴纸 */
    void deleteSticker() {
        if (last() != null && mStickers != null) {
            // The sticker panel deletes whatever it is editing, so the last sticker is selected
            // first.
            mStickers.onEditSticker(last());
            mStickers.deleteSticker();
            onChanged();
        }
    }

    /** 运动跟踪 of the last sticker. */
    void track() {
        if (last() != null) {
            // A new tracking panel each time, unlike the reused sticker panel.
            TrackFragment track = TrackFragment.newInstance();
            track.setTracker(last());
            panel(track);
        }
    }

    private StickerInfo last() {
        List<StickerInfo> list = mData.getStickerInfo();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void panel(BaseFragment fragment) {
        // Playback stops while a panel is open; onSure does not restart it.
        getEditor().pause();
        findViewById(R.id.lite_panel).setVisibility(View.VISIBLE);
        mPanel = Utils.showPanel(getSupportFragmentManager(), R.id.lite_panel, fragment, mPanel);
    }

    /** A panel is done: it closes and the video is built again. */
    @Override
    public void onSure(boolean isSelect) {
        if (mPanel != null) {
            // commitNow hides the panel synchronously, before onChanged rebuilds the video.
            getSupportFragmentManager().beginTransaction().hide(mPanel).commitNow();
            mPanel = null;
        }
        findViewById(R.id.lite_panel).setVisibility(View.GONE);
        onChanged();
    }

    @Override
    public void onBackPressed() {
        if (mPanel != null) {
            // Back goes to the open panel instead of leaving the activity.
            mPanel.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public EditDataHandler getParamHandler() {
        return mData;
    }

    @Override
    public RectF getEditDragViewRectF() {
        // An empty rectangle when there are no stickers.
        return last() == null ? new RectF() : last().getRectOriginal();
    }

    @Override
    public void onMainDragEnable(boolean enable) {
    }

    @Override
    public void onSeekTo(int progress, boolean isPauseSeek) {
        // Milliseconds to seconds: 1500 becomes 1.5.
        getEditor().seekTo(progress / 1000f);
    }

    @Override
    public int getCurrentPosition() {
        // Seconds to rounded milliseconds: 2.3456 s gives 2346.
        return Math.round(getEditor().getCurrentPosition() * 1000);
    }

    @Override
    public boolean isPlaying() {
        return getEditor().isPlaying();
    }

    @Override
    public void onVideoPause() {
        getEditor().pause();
    }

    @Override
    public void onVideoStart() {
        getEditor().start();
    }

    @Override
    public int getDuration() {
        return Math.round(getEditor().getDuration() * 1000);
    }

    @Override
    public boolean isCanAdd(int changeIndex) {
        // A time in milliseconds is allowed only before the end: with a 10 s video, 9999 is
        // allowed and 10000 is not.
        return changeIndex < getDuration();
    }

    @Override
    public void onPreview(int pos, int start, int end) {
        // Only the start is used; pos and end are ignored.
        onSeekTo(start, true);
    }

    @Override
    public int[] getIndexTime() {
        // The whole video, from 0 to the duration in milliseconds.
        return new int[]{0, getDuration()};
    }

    @Override
    public void onRefresh(boolean isAdd) {
        onChanged();
    }

    @Override
    public void freshDataGroup() {
        onChanged();
    }

    @Override
    public List<CollageInfo> getCollageList() {
        return mData.getCollageList();
    }

    @Override
    public int getSceneNum() {
        return getSceneList().size();
    }

    @Override
    public Scene getCurrentScene() {
        // The first scene; List.get throws if the scene list is empty.
        return getSceneList().get(0);
    }

    /**
     * Permission checks are not done here; the list is ignored.
     */
    @Override
    public void checkPermission(ArrayList<PermissionInfo> list, boolean keep) {
    }

    @Override
    public void onSelectData(int pos) {
    }

    @Override
    public void onTransition(ArrayList<Transition> transitions) {
    }

    @Override
    public void onEditSelectData(int pos) {
    }

    @Override
    public boolean onFreeze(EffectInfo effect, String value, boolean isEnd) {
        return false;
    }

    @Override
    public void onEffect(ExtEffectInfo effect, String result, int progress) {
    }

    @Override
    public boolean onClickVideo(float x, float y) {
        return false;
    }

    @Override
    public boolean isBind() {
        return false;
    }

    @Override
    public void onOriginalMixFactor() {
    }

    @Override
    public void onPickupColor(boolean isOpen) {
    }

    @Override
    public void updateName(int pos, String name) {
    }

    @Override
    public void onSpeed(boolean add, int[] selectPos) {
    }

    @Override
    public void setAsp(float aspect) {
    }

    @Override
    public void enabledHsvTime(boolean isOpen) {
    }

    /**
     * No graffiti view is provided, so callers get null.
     */
    @Override
    public ImageView getGraffitiView() {
        return null;
    }

    @Override
    public void changeTheme() {
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public void addMedia(String path) {
    }

    @Override
    public boolean isNoPreview() {
        return false;
    }

    /**
     * Position listeners are not kept, so panels get no position updates from this host.
     */
    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
    }
}
