// Stand-in for the engine's texture controllers (a decoder playing an effect's or a media file's
// video into a preview texture). It keeps the playback position on the uptime clock at the set
// speed; it decodes and draws nothing.
package com.alvaza.recorder;

import android.os.SystemClock;

class TexturePlayback implements TextureController {
    private long basePosition;
    private long startUptime;
    private boolean playing;
    private boolean released;
    private double speed = 1;

    /**
     * Position in ms; speed is the record speed, so the source plays at 1/speed.
     */
    synchronized long getPosition() {
        long p = basePosition;
        if (playing) p += (long) ((SystemClock.uptimeMillis() - startUptime) / speed);
        return p;
    }

    boolean isPlaying() {
        return playing;
    }

    boolean isReleased() {
        return released;
    }

    @Override
    public synchronized void seekTo(long timeMs) {
        basePosition = timeMs;
        startUptime = SystemClock.uptimeMillis();
    }

    @Override
    public synchronized void release() {
        playing = false;
        released = true;
    }

    @Override
    public synchronized void pause() {
        basePosition = getPosition();
        playing = false;
    }

    /**
     * paused false plays; reset rewinds to the recording clock first.
     */
    @Override
    public synchronized void setPlayState(boolean paused, boolean reset) {
        if (released) return;
        if (reset) seekTo(RecorderManager.getInstance().getRecordTimeMs());
        if (paused) {
            pause();
        } else if (!playing) {
            startUptime = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    @Override
    public synchronized void setSpeed(double speed) {
        if (speed <= 0) return;
        basePosition = getPosition();
        startUptime = SystemClock.uptimeMillis();
        this.speed = speed;
    }
}
