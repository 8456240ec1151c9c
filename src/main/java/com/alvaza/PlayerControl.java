/*
 * Common controls for a player whose times are in seconds; listeners subclass PlayerListener and
 * override only the callbacks they need, since all three do nothing by default.
 */
package com.alvaza;

/**
 * A player (preview or audio): times are seconds.
 */
public interface PlayerControl {
    void start();

    void pause();

    void stop();

    void seekTo(float seconds);

    float getDuration();

    float getCurrentPosition();

    boolean isPlaying();

    void setOnPlaybackListener(PlayerListener listener);

    interface OnInfoListener {
        boolean onInfo(int what, int arg1, Object extra);
    }

    abstract class PlayerListener {
        public void onPlayerPrepared() {
        }

        public void onPlayerCompletion() {
        }

        public void onGetCurrentPosition(float seconds) {
        }
    }
}
