/*
 * Shows a row with an extracted-colour chip first, then seven fixed colours, then a confirm chip
 * below; all of it is built in the build override. Each tap stores the colour in mColor and
 * applies it at once through onSubtitleColor, and confirm reports onSure(true, mColor).
 * setExtractColorViewColor may run before or after build: it updates both colour fields and
 * repaints the chip only if the chip exists.
 */
package com.pelvovik.fragment.subtitle;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.text.fragment.PanelFragment;

/**
 * 颜色面板: a row of colours (the one taken with the straw first); a tap applies one, 确定 keeps it.
 */
public class SubtitleColorFragment extends PanelFragment {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.GRAY};

    public interface OnSubtitleColorListener {
        void onSure(boolean value, int color);

        void onSubtitleColor(int color);
    }

    private OnSubtitleColorListener mListener;
    private TextView mExtract;
    private int mColor;
    private int mExtractColor;

    public static SubtitleColorFragment newInstance(int color) {
        SubtitleColorFragment fragment = new SubtitleColorFragment();
        Bundle args = new Bundle();
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSubtitleColorListener(OnSubtitleColorListener listener) {
        mListener = listener;
    }

    /** The colour taken from the frame. */
    public void setExtractColorViewColor(int color) {
        mColor = color;
        mExtractColor = color;
        if (mExtract != null) {
            mExtract.setBackgroundColor(color);
        }
    }

    @Override
    protected void build(LinearLayout root) {
        // The starting colour from newInstance also seeds the extracted chip, so before any
        // extraction that chip offers the current colour.
        mColor = getArguments().getInt("color");
        mExtractColor = mColor;
        LinearLayout row = row(root);
        // The lambda reads mExtractColor when tapped, not when built, so a colour extracted later
        // is the one picked.
        mExtract = chip(row, "  ", v -> pick(mExtractColor));
        mExtract.setBackgroundColor(mColor);
        for (int color : COLORS) {
            chip(row, "  ", v -> pick(color)).setBackgroundColor(color);
        }
        chip(root, getString(R.string.sure), v -> mListener.onSure(true, mColor));
    }

    private void pick(int color) {
        mColor = color;
        mListener.onSubtitleColor(color);
    }
}
