/*
 * Countdown panel: a radio group picks a 10 s countdown or, otherwise, 3 s, and a seek bar chooses
 * how long to record after it, capped by the callback's maximum. The start button passes both
 * values to onDelay. The bar is reset to the whole maximum each time the panel shows, through
 * onResume or onHiddenChanged. setCallback must therefore come before the panel is created or
 * shown.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.utils.Utils;

/**
 * 倒计时: the countdown (3 or 10 s) and how long to record after it (up to the maximum).
 */
public class DelayFragment extends BaseFragment {
    private Callback mCallback;

    public static DelayFragment newInstance() {
        return new DelayFragment();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_delay, container, false);
        RadioGroup seconds = $(R.id.rgDelay);
        SeekBar length = $(R.id.sbDelayTime);
        TextView lengthText = $(R.id.tvDelayTime);
        length.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check, so the label also follows the reset made in refresh.
                lengthText.setText(Utils.stringForTime(progress, false, true));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        $(R.id.btnDelayStart).setOnClickListener(v -> mCallback.onDelay(
                seconds.getCheckedRadioButtonId() == R.id.rbDelay10 ? 10 : 3, length.getProgress()));
        return mRoot;
    }

    /** Each opening shows the current maximum, the whole of it picked. */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        SeekBar length = $(R.id.sbDelayTime);
        // In the same unit as onDelay's maxTime; e.g. 15000 gives a bar from 0 to 15000 that
        // starts full.
        int max = mCallback.getMaxDuration();
        length.setMax(max);
        length.setProgress(max);
        // At 0 the bar and label hide and the progress is 0, which onDelay reads as no limit.
        length.setVisibility(max > 0 ? View.VISIBLE : View.GONE);
        $(R.id.tvDelayTime).setVisibility(max > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A panel shown again by hide and show gets no onResume, so the refresh is rerun here.
        if (!hidden) refresh();
    }

    public interface Callback {
        /** @param maxTime ms to record after the countdown, 0 for no limit */
        void onDelay(int second, int maxTime);

        int getMaxDuration();
    }
}
