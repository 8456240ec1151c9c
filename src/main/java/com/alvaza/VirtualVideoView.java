/*
 * Forwards playback controls to the inherited internalView. Callers work in seconds and
 * internalView works in milliseconds, so each call converts between the two. setGraph resets
 * extVirtualView and then builds the graph into internalView. The constructor installs a supplier
 * that later reaches the listener passed to setOnPlaybackListener.
 */
package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.internal.editor.PlaybackClock;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import extview.ExtVirtualView;

/**
 * The preview a VirtualVideo is built into: plays its timeline (seconds) and reports prepared,
 * position and completion on the main thread.
 */
public class VirtualVideoView extends BaseVirtualView<ExtVirtualView> implements PlayerControl {
    private PlayerListener listener;

    public VirtualVideoView(Context context) {
        this(context, null);
    }

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extVirtualView = new ExtVirtualView();
        // The lambda reads the listener field each time it runs, so it sees whatever
        // setOnPlaybackListener stored last instead of the null present at construction.
        internalView.setPlaybackListener(PlaybackClock.to(() -> listener));
    }

    /** Takes a built graph; prepared follows. */
    void setGraph(EnhanceVideoEditor graph, int durationMs) {
        extVirtualView.reset();
        internalView.build(graph, durationMs);
    }

    @Override
    public void setOnPlaybackListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        internalView.start();
    }

    @Override
    public void pause() {
        internalView.pause();
    }

    @Override
    public void stop() {
        internalView.stop();
    }

    @Override
    public void seekTo(float seconds) {
        // Seconds are rounded to whole milliseconds, so 2.5 s seeks to 2500 ms and anything under
        // half a millisecond, such as 0.0004 s, lands on 0.
        internalView.seekTo(Math.round(seconds * 1000));
    }

    @Override
    public float getDuration() {
        // Dividing by 1000f keeps the fraction: 1500 ms reads as 1.5 s, where integer division
        // would give 1.
        return internalView.getDuration() / 1000f;
    }

    @Override
    public float getCurrentPosition() {
        return internalView.getCurrentPosition() / 1000f;
    }

    @Override
    public boolean isPlaying() {
        return internalView.isPlaying();
    }

    public int getVideoWidth() {
        return internalView.getVideoWidth();
    }

    public int getVideoHeight() {
        return internalView.getVideoHeight();
    }
}
