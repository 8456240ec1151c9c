package com.pelvovik.demo.textToSpeech.listener;

import com.pelvovik.fragment.subtitle.tts.ItemVoice;

/**
 * 主播列表的宿主: the voice in use, the text it speaks, and the voice picked.
 */
public interface IAnchor {
    void refreshAnchor(ItemVoice voice);

    /** The list closes. */
    void onSure();

    ItemVoice getAnchor();

    String getText();
}
