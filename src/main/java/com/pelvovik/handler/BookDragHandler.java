/*
 * Fills an EditAllDragView with one frame per caption whose start falls in the shown page range,
 * and passes taps back to the editor. Frames identify captions by word id, while the editor's
 * listener takes list indices, so edits are mapped back through the current caption list. setData
 * and setCheckedIndex do nothing until setDragView has been called; release only drops the frame
 * listener.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.view.View;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.EditAllDragView;

import java.util.ArrayList;
import java.util.List;

/**
 * 整页编辑: shows frames for the captions of the page in view (start..end ms) and passes the
 * taps on them to the editor.
 */
public class BookDragHandler {

    public interface OnEditFrameListener {
        void onDelete(int wordId);

        void onEdit(int index);

        void onClickPosition(float x, float y);
    }

    private final VideoHandlerListener mListener;
    private EditAllDragView mDragView;
    private View mDblView;
    private OnEditFrameListener mFrameListener;

    public BookDragHandler(Activity activity, View llInput) {
        // The activity must implement VideoHandlerListener or the cast throws. The caption lists
        // are read from its param handler on every call, so the frames follow the current list.
        mListener = (VideoHandlerListener) activity;
    }

    /** dblView deletes the checked caption; it shows while the page has one checked. */
    public void setDragView(EditAllDragView dragView, View dblView) {
        mDragView = dragView;
        mDblView = dblView;
        dblView.setOnClickListener(v -> {
            // A negative wordId means no caption is checked, so the tap is ignored.
            if (mDragView.wordId >= 0 && mFrameListener != null) {
                mFrameListener.onDelete(mDragView.wordId);
            }
        });
        mDragView.setListener(new EditAllDragView.OnFrameListener() {
            @Override
            public void onEdit(int wordId) {
                if (mFrameListener != null) {
                    // The result is -1 if the caption has left the list since the frames were
                    // built, and that -1 is passed on unchanged.
                    mFrameListener.onEdit(index(wordId));
                }
            }

            @Override
            public void onClickPosition(float x, float y) {
                if (mFrameListener != null) {
                    mFrameListener.onClickPosition(x, y);
                }
            }
        });
    }

    public void setFrameListener(OnEditFrameListener listener) {
        mFrameListener = listener;
    }

    /** Index of the caption in the editor's list, -1 when gone. */
    private int index(int wordId) {
        List<WordInfoExt> words = mListener.getParamHandler().getWordNewList();
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).getId() == wordId) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the captions of start..end (ms). */
    public void setData(int start, int end) {
        if (mDragView == null) {
            return;
        }
        List<EditAllDragView.Frame> frames = new ArrayList<>();
        for (WordInfoExt word : mListener.getParamHandler().getWordNewList()) {
            // The start is inclusive and the end exclusive: with a range of 0..5000, a caption
            // starting at 5000 ms belongs to the next page only.
            if (word.getStart() >= start && word.getStart() < end) {
                frames.add(new EditAllDragView.Frame(word.getId(), word.getShowRectF()));
            }
        }
        mDragView.setFrames(frames);
        // The delete button follows the drag view's checked id as it stands after the new frames
        // are set.
        mDblView.setVisibility(mDragView.wordId >= 0 ? View.VISIBLE : View.GONE);
    }

    /** Checks item index of a list: 3001 text templates, 3002 captions. */
    public void setCheckedIndex(int index, int type) {
        // Any type other than 3001 reads the caption list.
        List<? extends WordInfoExt> list = type == 3001 ? mListener.getParamHandler().getWordTemplateList()
                : mListener.getParamHandler().getWordNewList();
        if (index >= 0 && index < list.size() && mDragView != null) {
            mDragView.setChecked(list.get(index).getId());
        }
    }

    public void release() {
        mFrameListener = null;
    }
}
