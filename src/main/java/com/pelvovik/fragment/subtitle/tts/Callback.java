package com.pelvovik.fragment.subtitle.tts;

import com.pelvovik.model.tts.TTSItem;

/**
 * 配音面板的宿主: the text to speak and the voice settings it keeps.
 */
public interface Callback {
    String getText();

    TTSItem getTTSItem();

    void preview();

    void setTTSType(String type);

    String getTTSSortId();

    String getTTSShortName();
}
