/*
 * Lists TTS voices by name, keyed by short name, with repeat clicks enabled so tapping the checked
 * voice still reaches the click handling.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;

import java.util.List;

/**
 * 配音音色
 */
public class VoiceAdapter extends BaseDataAdapter<ItemVoice> {

    public VoiceAdapter(Context context) {
        super(context, Glide.with(context));
        setEnableRepeatClick(true);
    }

    @Override
    String getName(ItemVoice item) {
        return item.getName();
    }

    @Override
    String getIcon(ItemVoice item) {
        return null;
    }

    @Override
    String getKey(ItemVoice item) {
        // The key is the short name, so getPosition(shortName) below matches on it.
        return item.getShortName();
    }

    /** The voices, the one with shortName checked. */
    public void addAll(List<ItemVoice> list, String shortName) {
        // The list is loaded with no check first, and the check is set afterwards by key.
        addAll(list, -1);
        // An empty or null short name leaves nothing checked (-1); otherwise the check goes to the
        // position whose short name matches.
        lastCheck = TextUtils.isEmpty(shortName) ? -1 : getPosition(shortName);
    }
}
