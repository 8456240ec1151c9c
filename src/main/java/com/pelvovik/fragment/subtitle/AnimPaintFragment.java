/*
 * Builds a dark row of colour swatches followed by a confirm label. Each swatch tap hands the
 * callback a new AnimPaint of that swatch's colour, and the label calls onSure.
 */
package com.pelvovik.fragment.subtitle;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;

/**
 * 画笔: the colours a caption (and its animation) can be drawn in.
 */
public class AnimPaintFragment extends BaseFragment {
    /**
     * The order here is the left-to-right order of the swatches.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};

    public interface Callback {
        void onItem(AnimPaint animPaint);

        AnimInfo getParent();

        void onSure();
    }

    private Callback mCallback;

    public static AnimPaintFragment newInstance() {
        return new AnimPaintFragment();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setBackgroundColor(Color.DKGRAY);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> mCallback.onItem(new AnimPaint(color)));
            // Width 0 with weight 1 splits the row's free width equally among the swatches; the
            // height is 100 pixels.
            root.addView(swatch, new LinearLayout.LayoutParams(0, 100, 1));
        }
        TextView sure = new TextView(requireContext());
        sure.setText(R.string.vemultitrack_sure);
        sure.setTextColor(Color.WHITE);
        sure.setPadding(30, 30, 30, 30);
        sure.setOnClickListener(v -> mCallback.onSure());
        // Added with wrap-content size after the swatches, so the swatches share whatever width
        // the label leaves.
        root.addView(sure);
        mRoot = root;
        return mRoot;
    }
}
