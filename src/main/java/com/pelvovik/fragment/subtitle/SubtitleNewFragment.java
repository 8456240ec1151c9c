/*
 * Lets the user type a caption, then either updates the WordInfoExt being edited or creates a new
 * one for the current scene. The host activity must implement VideoHandlerListener, which supplies
 * the time span, the scene, the param handler and the refresh. A colour chosen through onPaint
 * goes straight onto an existing caption, or waits in mPendingPaint until a new caption has been
 * created. Each call to close hides the keyboard, forgets the current word and the pending paint,
 * and tells the host onSure(true).
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.alvaza.base.lib.utils.InputUtls;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.WordInfoExt;

/**
 * 字幕: edits the text of the caption being edited, or adds a caption to the page in view (bound
 * to it, over its whole span); its colour comes from the paint panel.
 */
public class SubtitleNewFragment extends BaseFragment implements ChangePaintListener {

    public interface Callback {
        void onAnimPaint(AnimInfo animInfo);
    }

    private VideoHandlerListener mListener;
    private EditDragHandler mDragHandler;
    private WordInfoExt mCurrent;
    private Callback mCallback;
    private EditText mEditText;
    private View mColorPicker;
    private AnimPaint mPendingPaint;

    public static SubtitleNewFragment newInstance(String typeUrl, String dataUrl, String fontUrl, int minVer, boolean isCover) {
        return new SubtitleNewFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // VideoHandlerListener.
        mListener = (VideoHandlerListener) context;
    }

    /** Where the text input goes (the host's menu area). */
    public void setLlText(ViewGroup llText, View other) {
    }

    public void setDragHandler(EditDragHandler dragHandler) {
        mDragHandler = dragHandler;
    }

    public void setTextColorpickerView(View colorPicker) {
        mColorPicker = colorPicker;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Edits info (null: a new caption). */
    public void setCurrentInfo(WordInfoExt info, MenuType menuType, boolean edit) {
        // Null means the next confirm creates a caption. The text box is refilled now if the view
        // exists, and otherwise later by onCreateView or onHiddenChanged.
        mCurrent = info;
        if (mEditText != null) {
            mEditText.setText(info == null ? "" : info.getText());
        }
    }

    public void showInput() {
        if (mEditText != null) {
            mEditText.requestFocus();
            InputUtls.showInput(mEditText);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_subtitle, container, false);
        mEditText = $(R.id.et_text);
        mEditText.setText(mCurrent == null ? "" : mCurrent.getText());
        if (mColorPicker != null) {
            // Colour here arrives through onPaint, so the host's picker view, if one was given, is
            // hidden.
            mColorPicker.setVisibility(View.GONE);
        }
        $(R.id.tv_paint).setOnClickListener(v -> {
            if (mCallback != null) {
                // A new caption has no animation yet, so null is passed for it.
                mCallback.onAnimPaint(mCurrent == null ? null : mCurrent.getAnimIn());
            }
        });
        $(R.id.tv_complete).setOnClickListener(v -> onSure());
        $(R.id.img_close).setOnClickListener(v -> close());
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden panel again reloads the text from the current caption, which discards
        // typing that was never confirmed.
        if (!hidden && mEditText != null) {
            mEditText.setText(mCurrent == null ? "" : mCurrent.getText());
        }
    }

    private void onSure() {
        // Text is trimmed first, so blank or whitespace-only input only shows a toast and keeps
        // the panel open.
        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            onToast(R.string.vemultitrack_book_select_sub_text);
            return;
        }
        if (mCurrent != null) {
            mCurrent.setText(text);
            mCurrent.registeredCaption();
            mListener.getParamHandler().onSaveDraft(0);
        } else {
            // times[0] and times[1] become the start and end of the new caption's timeline.
            int[] times = mListener.getIndexTime();
            WordInfoExt word = new WordInfoExt(text);
            word.setTimeline(times[0], times[1]);
            word.setApplyScene(mListener.getCurrentScene(), true);
            mListener.getParamHandler().addWordNewInfo(word, true);
            // The pending colour is applied only after addWordNewInfo, and only if getCaption is
            // not null; the caption is then registered and the draft saved.
            if (mPendingPaint != null && word.getCaption() != null) {
                word.getCaption().getLabel().setTextColor(mPendingPaint.getColor());
                word.registeredCaption();
                mListener.getParamHandler().onSaveDraft(0);
            }
        }
        // close runs before onRefresh, so the refresh happens with mCurrent and the pending paint
        // already cleared.
        close();
        mListener.onRefresh(true);
    }

    private void close() {
        InputUtls.hideKeyboard(mEditText);
        mCurrent = null;
        mPendingPaint = null;
        mListener.onSure(true);
    }

    @Override
    public void onPaint(AnimPaint paint) {
        // With a caption under edit, the colour is set and registered at once. Otherwise it waits
        // in mPendingPaint for onSure, and close drops it if the panel is dismissed.
        if (mCurrent != null) {
            mCurrent.getCaption().getLabel().setTextColor(paint.getColor());
            mCurrent.registeredCaption();
        } else {
            mPendingPaint = paint;
        }
    }
}
