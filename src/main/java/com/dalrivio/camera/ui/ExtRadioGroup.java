/*
 * Rebuilds a horizontal row of equal-width radio buttons from labels and reports the checked one
 * as a zero-based index.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 速度选择: one radio button per label; the listener gets the picked index.
 */
public class ExtRadioGroup extends RadioGroup {
    private IListener mListener;

    public ExtRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setIListener(IListener listener) {
        mListener = listener;
    }

    public void addMenu(int checked, String[] labels) {
        // The listener is detached while buttons are replaced and the initial check is made, so a
        // rebuild reports no pick.
        setOnCheckedChangeListener(null);
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(labels[i]);
            // Ids start at 1, so index i maps to id i+1 and back by id - 1; for example, the third
            // label has id 3 and reports 2.
            button.setId(i + 1);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        check(checked + 1);
        setOnCheckedChangeListener((group, id) -> {
            if (mListener != null && id > 0) mListener.onChecked(id - 1);
        });
    }

    public interface IListener {
        void onChecked(int index);
    }
}
