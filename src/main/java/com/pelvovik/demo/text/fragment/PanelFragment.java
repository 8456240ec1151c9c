/*
 * Base class for panels built in code. onCreateView makes a dark vertical root and passes it to
 * the subclass's build(). The subclass fills it using row(), chip() and bar(), each of which
 * creates a view, adds it to the given parent and returns it.
 */
package com.pelvovik.demo.text.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.fragment.edit.BaseFragment;

import java.util.function.IntConsumer;

/**
 * A small panel whose rows of choices and bars are made in code.
 */
public abstract class PanelFragment extends BaseFragment {

    /** Fills the panel. */
    protected abstract void build(LinearLayout root);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF222222);
        // mRoot is set before build() runs, so subclasses can use it while building.
        mRoot = root;
        build(root);
        return root;
    }

    protected LinearLayout row(ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        parent.addView(row);
        return row;
    }

    /**
     * A null listener gives a label that does nothing when clicked.
     */
    protected TextView chip(ViewGroup parent, String label, View.OnClickListener listener) {
        TextView chip = new TextView(getContext());
        chip.setText(label);
        chip.setTextColor(Color.WHITE);
        chip.setPadding(24, 20, 24, 20);
        chip.setOnClickListener(listener);
        parent.addView(chip);
        return chip;
    }

    /** A bar (0..100) that reports the values the user sets. */
    protected SeekBar bar(ViewGroup parent, String label, int progress, IntConsumer onChange) {
        chip(parent, label, null);
        SeekBar bar = new SeekBar(getContext());
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only changes made by the user are reported. The setProgress call above runs
                // before the listener is attached, so the starting value is not reported.
                if (fromUser) {
                    onChange.accept(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        parent.addView(bar);
        return bar;
    }
}
