package com.pelvovik.demo.textToSpeech.listener;

/**
 * 声音设置的宿主: the settings kept (volume 0..10, speed, intonation, music volume 0..10, the music's
 * and the text's delay in seconds), the panel closing, and whether music settings have no music.
 */
public interface TTSListener {
    void onSoundSure(int volume, float speakingSpeed, float anchorIntonation, int music, int musicTime, int textTime);

    void onSure();

    /** True while there is no background music to set. */
    boolean isBackground();
}
