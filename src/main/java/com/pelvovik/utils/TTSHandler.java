package com.pelvovik.utils;

import android.content.Context;

import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;
import com.pelvovik.model.tts.TTSItem;

import java.util.List;

/**
 * 文字转语音 with the item's voice (a default voice when none was chosen), pitch and speed, into a temp file.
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
                                atSpeed(context, path);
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

    /** At speed 1 the speech as it is; else exported at the item's speed, as the previewed speech is saved. */
    private void atSpeed(Context context, String path) {
        if (mItem.getSpeed() == 1f) {
            mCallback.success(path);
            return;
        }
        Music music = VirtualVideo.createMusic(path);
        music.setSpeed(mItem.getSpeed(), true);
        VirtualAudio audio = new VirtualAudio(context);
        String target = PathUtils.getTempFileNameForSdcard("tts", "mp3");
        AudioConfig config = new AudioConfig();
        config.setAudioEncodingParameters(2, 44100, 128000);
        try {
            audio.addMusic(music);
        } catch (InvalidArgumentException e) {
            mCallback.failed(Error.WRITE_FAILED);
            return;
        }
        audio.export(context, target, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int code, int extra, String info) {
                audio.reset();
                if (code >= VirtualVideo.RESULT_SUCCESS) {
                    mCallback.success(target);
                } else {
                    mCallback.failed(Error.WRITE_FAILED);
                }
            }
        });
    }
}
