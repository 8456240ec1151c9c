/*
 * Lets the user pick a page length on a seek bar whose integer progress counts tenths of a second
 * above MIN. newInstance stores the starting seconds in the arguments. onCreateView clamps that
 * value into MIN..MAX and sets the bar from it, and every progress change redraws the label. The
 * complete button reports whether the "all" box is checked, together with duration().
 */
package com.pelvovik.fragment.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.Locale;

/**
 * 页面时长: a page's length, MIN..MAX seconds in steps of 0.1 s, for this page or for all pages.
 */
public class DurationFragment extends BaseFragment {
    public static final float MIN = 1f;
    public static final float MAX = 30f;
    private static final String PARAM_DURATION = "duration";

    public interface ClickListener {
        void onComplete(boolean isAll, float duration);

        void onClose();
    }

    private ClickListener mListener;
    private SeekBar mBar;
    private TextView mText;

    public static DurationFragment newInstance(float duration) {
        DurationFragment fragment = new DurationFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat(PARAM_DURATION, duration);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setClickListener(ClickListener listener) {
        mListener = listener;
    }

    /** Seconds the bar shows. */
    private float duration() {
        // For example, progress 45 gives 1 + 4.5 = 5.5 s, progress 0 gives MIN, and the top
        // progress of 290 gives 30 s.
        return MIN + mBar.getProgress() / 10f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_duration, container, false);
        mBar = $(R.id.sb_duration);
        mText = $(R.id.tv_duration);
        // (30 − 1) × 10 = 290 steps; rounding absorbs float error in the product.
        mBar.setMax(Math.round((MAX - MIN) * 10));
        // A start outside the range, such as 45 or 0, becomes 30 or 1; a missing argument reads as
        // 0 from the Bundle and so becomes MIN. For example, 7.25 gives round(62.5) = 63, which
        // shows as 7.3s.
        float duration = Math.max(MIN, Math.min(MAX, requireArguments().getFloat(PARAM_DURATION)));
        mBar.setProgress(Math.round((duration - MIN) * 10));
        // The progress was set before the listener existed, so no callback fired; this call makes
        // the label match the starting value.
        show();
        mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                show();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        $(R.id.tv_complete).setOnClickListener(v -> mListener.onComplete(((CheckBox) $(R.id.cb_all)).isChecked(), duration()));
        $(R.id.img_close).setOnClickListener(v -> mListener.onClose());
        return mRoot;
    }

    private void show() {
        // Locale.CHINA keeps '.' as the decimal mark whatever the device locale, so the label
        // reads like "5.5s".
        mText.setText(String.format(Locale.CHINA, "%.1fs", duration()));
    }
}
