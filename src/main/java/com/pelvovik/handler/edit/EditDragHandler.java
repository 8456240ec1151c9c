/*
 * Keeps track of the caption or sticker being edited and draws its frame on the EditDragView. edit
 * picks an item by index from the listener's EditDataHandler, while editStickerInfo and editWord
 * take one directly; edit and editStickerInfo first end caption edit mode on any caption held
 * before. showFrame then sets the frame from the held item, or clears it in preview mode or when
 * nothing is held. onGetPosition, given the playback position, hides the frame while the item is
 * off screen. Until setDragView is called no frame is drawn.
 */
package com.pelvovik.handler.edit;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.EditDragView;

import java.util.List;

/**
 * 单项编辑: the caption (3002) or sticker (31) being edited, framed in the preview while it is on
 * screen.
 */
public class EditDragHandler {
    /**
     * Type code for edit(); any other value selects nothing and clears the frame.
     */
    public static final int TYPE_WORD = 3002;
    public static final int TYPE_STICKER = 31;

    public interface OnEditFrameListener {
        void onDelete();

        void onEdit(boolean open);

        void onKeyframe(boolean open);

        void onFreshData();

        void onClickPosition(float x, float y);
    }

    /**
     * Source of the caption and sticker lists, through getParamHandler.
     */
    private final VideoHandlerListener mListener;
    /**
     * Null until setDragView; while it is null showFrame and onGetPosition leave the frame alone.
     */
    private EditDragView mDragView;
    private OnEditFrameListener mFrameListener;
    /**
     * Public fields; the methods here keep at most one of the two non-null.
     */
    public WordInfoExt mWordInfoExt;
    public StickerInfo mStickerInfo;
    /**
     * While true, showFrame clears the frame whatever is held.
     */
    private boolean mPreview;

    public EditDragHandler(Activity activity, VideoHandlerListener listener, View llInput, boolean isPad, boolean isCover) {
        mListener = listener;
    }

    public void setDragView(EditDragView dragView, View dblView, View keyframeView) {
        mDragView = dragView;
        mDragView.setOnClickListener(v -> {
            // A click opens editing only when a caption is held; a sticker frame ignores clicks.
            if (mFrameListener != null && mWordInfoExt != null) {
                mFrameListener.onEdit(true);
            }
        });
    }

    public void setFrameListener(OnEditFrameListener listener) {
        mFrameListener = listener;
    }

    /** Edits item index of the captions (TYPE_WORD) or stickers (TYPE_STICKER); none when out of range. */
    public void edit(int index, int type) {
        // Ends edit mode on the previous caption before switching to another item.
        if (mWordInfoExt != null) {
            mWordInfoExt.getCaption().quitEditCaptionMode(true, true);
        }
        mWordInfoExt = null;
        mStickerInfo = null;
        if (type == TYPE_WORD) {
            List<WordInfoExt> words = mListener.getParamHandler().getWordNewList();
            // An out-of-range index leaves nothing held, so showFrame clears the frame.
            if (index >= 0 && index < words.size()) {
                mWordInfoExt = words.get(index);
                mWordInfoExt.getCaption().editCaptionMode();
            }
        } else if (type == TYPE_STICKER) {
            List<StickerInfo> stickers = mListener.getParamHandler().getStickerInfo();
            if (index >= 0 && index < stickers.size()) {
                mStickerInfo = stickers.get(index);
            }
        }
        showFrame();
    }

    public void editStickerInfo(StickerInfo info) {
        if (mWordInfoExt != null) {
            mWordInfoExt.getCaption().quitEditCaptionMode(true, true);
        }
        mWordInfoExt = null;
        mStickerInfo = info;
        showFrame();
    }

    /** Edits a caption not yet in the list (a new one). */
    public void editWord(WordInfoExt info) {
        mStickerInfo = null;
        mWordInfoExt = info;
        showFrame();
    }

    private void showFrame() {
        if (mDragView == null) {
            return;
        }
        RectF rect = null;
        if (!mPreview && mWordInfoExt != null) {
            rect = mWordInfoExt.getShowRectF();
        } else if (!mPreview && mStickerInfo != null && mStickerInfo.getParentWidth() > 0) {
            RectF r = mStickerInfo.getRectOriginal();
            float w = mStickerInfo.getParentWidth(), h = mStickerInfo.getParentHeight();
            // The sticker rect is in parent pixels; dividing by the parent size gives fractions,
            // e.g. left 90 in a 360-wide parent gives 0.25.
            rect = new RectF(r.left / w, r.top / h, r.right / w, r.bottom / h);
        }
        mDragView.setFrame(rect);
    }

    /** The frame shows only while the item is on screen at position (ms). */
    public void onGetPosition(int position) {
        // With nothing held the range is 0..0, so only position 0 calls showFrame, which then
        // clears the frame anyway.
        int start = mWordInfoExt != null ? mWordInfoExt.getStart() : mStickerInfo != null ? mStickerInfo.getStart() : 0;
        int end = mWordInfoExt != null ? mWordInfoExt.getEnd() : mStickerInfo != null ? mStickerInfo.getEnd() : 0;
        // Both ends are inclusive: an item spanning 1000..3000 still shows its frame at 3000.
        if (position >= start && position <= end) {
            showFrame();
        } else if (mDragView != null) {
            mDragView.setFrame(null);
        }
    }

    public void onPreview(boolean preview) {
        mPreview = preview;
        showFrame();
    }

    /** Ends the edit, keeping what was changed. */
    public void onSave() {
        // The same call edit uses when switching away from a caption.
        if (mWordInfoExt != null) {
            mWordInfoExt.getCaption().quitEditCaptionMode(true, true);
        }
        mWordInfoExt = null;
        mStickerInfo = null;
        showFrame();
    }

    /**
     * Unlike onSave, this neither quits caption edit mode nor clears the drag view's frame.
     */
    public void release() {
        mFrameListener = null;
        mWordInfoExt = null;
        mStickerInfo = null;
    }
}
