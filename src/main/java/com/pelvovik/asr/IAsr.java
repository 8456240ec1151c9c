package com.pelvovik.asr;

import android.content.Context;

/**
 * 语音识别: turns the speech of an audio file into timed lines (told on the main thread).
 */
public interface IAsr {
    void process(Context context, IAsrListener listener, String path);

    void cancel();
}
