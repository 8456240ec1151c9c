package com.pelvovik.demo.textToSpeech.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.pelvovik.adapter.SortAdapter;

/**
 * 主播语言: the languages of the voices as tabs.
 */
public class TTSSortAdapter extends SortAdapter {

    public TTSSortAdapter(Context context) {
        super(Glide.with(context), context);
    }
}
