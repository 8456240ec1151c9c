/*
 * Binds a play button, seek bar and time label to a VirtualVideoView by registering itself as the
 * player's playback listener. The bar works in milliseconds while the player reports seconds, so
 * values are scaled by 1000 each way; user drags seek the player, and position callbacks move the
 * bar.
 */
package com.dalrivio.publik.ui;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideoView;

import java.util.Locale;

/**
 * The controls under a preview: play/pause, a seek bar and the time, kept in step with the player.
 */
public class PreviewControls extends PlayerControl.PlayerListener {
    private final VirtualVideoView mPlayer;
    private final ImageView mBtnPlay;
    private final SeekBar mSeekBar;
    private final TextView mTime;

    public PreviewControls(VirtualVideoView player, ImageView play, SeekBar seekBar, TextView time) {
        mPlayer = player;
        mBtnPlay = play;
        mSeekBar = seekBar;
        mTime = time;
        play.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            updatePlay();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; otherwise progress set from onGetCurrentPosition would
                // seek the player again.
                if (fromUser) {
                    // E.g. progress 2500 seeks to 2.5 s.
                    mPlayer.seekTo(progress / 1000f);
                    onTime(progress / 1000f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        player.setOnPlaybackListener(this);
    }

    @Override
    public void onPlayerPrepared() {
        // E.g. a 12.34 s clip gives a max of 12340.
        mSeekBar.setMax(Math.round(mPlayer.getDuration() * 1000));
        onTime(mPlayer.getCurrentPosition());
    }

    @Override
    public void onGetCurrentPosition(float seconds) {
        mSeekBar.setProgress(Math.round(seconds * 1000));
        onTime(seconds);
    }

    @Override
    public void onPlayerCompletion() {
        updatePlay();
    }

    public void updatePlay() {
        mBtnPlay.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /** Shows the time; the screen may show more about it. */
    protected void onTime(float seconds) {
        // Locale.US keeps a dot as the decimal mark; 4.5 s of 10 s shows "4.5 / 10.0 s".
        mTime.setText(String.format(Locale.US, "%.1f / %.1f s", seconds, mPlayer.getDuration()));
    }
}
