package com.pelvovik.utils;

import android.content.Context;

import com.alvaza.tts.TTSService;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;
import com.pelvovik.model.tts.TTSItem;

import java.util.List;

/**
 * 文字转语音 with the item's voice (a default voice when none was chosen) and pitch, into a temp file.
 */
public class TTSHandler {
    private static final String DEFAULT_VOICE = "zh-CN-XiaoxiaoNeural";
    private static final String DEFAULT_LOCALE = "zh-CN";

    public interface Callback {
        void start();

        void success(String target);

        void failed(Error error);
    }

    private final TTSItem mItem;
    private final Callback mCallback;

    public TTSHandler(TTSItem item, Callback callback) {
        mItem = item;
        mCallback = callback;
    }

    public void process(Context context, String text) {
        String voice = mItem.getShortName() != null ? mItem.getShortName() : DEFAULT_VOICE;
        String locale = mItem.getLocale() != null ? mItem.getLocale() : DEFAULT_LOCALE;
        mCallback.start();
        TTSService.builder().outPath(PathUtils.getTempFileNameForSdcard("tts", "mp3")).build()
                .sendText(SSML.builder().synthesisText(text).voice(voice, locale).pitch(mItem.getPitch()).wordBoundaryEnabled(false).build(),
                        new com.alvaza.tts.Callback() {
                            @Override
                            public void onSuccess(String path, String shortName) {
                                mCallback.success(path);
                            }

                            @Override
                            public void onFailed(Error error, String msg) {
                                mCallback.failed(error);
                            }

                            @Override
                            public void onText(List<TextNode> list, String s) {
                            }
                        }, voice);
    }
}
