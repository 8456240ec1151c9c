package com.alvaza.tts;

import com.alvaza.tts.constant.Error;

import java.util.List;

public interface Callback {
    /** path holds the speech (MP3) made with the voice. */
    void onSuccess(String path, String shortName);

    void onFailed(Error error, String message);

    /** Word timings, when asked for. */
    void onText(List<TextNode> nodes, String text);
}
