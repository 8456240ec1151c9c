package com.dalrivio.camera.listener;

import android.view.MotionEvent;

import com.alvaza.Music;
import com.dalrivio.camera.ui.GlTouchView;

/**
 * What the camera menu asks of its screen.
 */
public interface CameraMenuListener {
    void onFilter();

    void onParticle();

    void onBeautify();

    void onMusic();

    void onFlip();

    /** @param second the length the countdown may record, in ms */
    void onCountDown(int second);

    void onSpeed(double speed);

    void onSetting();

    void onCancel();

    void onComplete();

    void onDelete();

    boolean onRecorder(MotionEvent event);

    void onAlbum();

    void onRectOrPhoto(int position);

    void onTemplate();

    /** How many segments are recorded. */
    int getVideoList();

    int getCameraOnlyMode();

    void onMusic(Music music);

    /** Hides an open panel; true if one was open. */
    boolean exitChildFragment();

    GlTouchView getTouchView();
}
