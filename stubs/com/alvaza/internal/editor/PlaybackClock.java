// Stand-in for the engine's native player: no sound or picture is decoded; it keeps time over a
// length (ms). A main-looper handler moves the position every frame and reports it, and reports
// completion at the end.
package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvaza.PlayerControl;

import java.util.function.Supplier;

public class PlaybackClock {
    public interface Listener {
        void onPrepared();

        void onPosition(int positionMs);

        void onCompletion();
    }

    /** Hands the reports to the player listener that target gives at the time (seconds), if any. */
    public static Listener to(final Supplier<PlayerControl.PlayerListener> target) {
        return new Listener() {
            @Override
            public void onPrepared() {
                if (target.get() != null) {
                    target.get().onPlayerPrepared();
                }
            }

            @Override
            public void onPosition(int positionMs) {
                if (target.get() != null) {
                    target.get().onGetCurrentPosition(positionMs / 1000f);
                }
            }

            @Override
            public void onCompletion() {
                if (target.get() != null) {
                    target.get().onPlayerCompletion();
                }
            }
        };
    }

    private static final int FRAME_MS = 40;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean prepared, playing;
    private int durationMs, positionMs;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            positionMs = (int) Math.min(durationMs, positionMs + now - lastTick);
            lastTick = now;
            if (listener != null) {
                listener.onPosition(positionMs);
            }
            if (positionMs >= durationMs) {
                playing = false;
                if (listener != null) {
                    listener.onCompletion();
                }
            } else {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A new length from 0; prepared is reported on the main thread. */
    public void prepare(int durationMs) {
        pause();
        this.durationMs = durationMs;
        positionMs = 0;
        prepared = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && prepared) {
                    listener.onPrepared();
                }
            }
        });
    }

    /** A new length keeping the position; nothing is reported. */
    public void update(int durationMs) {
        this.durationMs = durationMs;
        positionMs = Math.min(positionMs, durationMs);
        prepared = true;
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, FRAME_MS);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        pause();
        positionMs = 0;
    }

    public void seekTo(int ms) {
        positionMs = Math.max(0, Math.min(durationMs, ms));
        lastTick = SystemClock.uptimeMillis();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getPosition() {
        return positionMs;
    }

    public int getDuration() {
        return durationMs;
    }

    public void reset() {
        stop();
        prepared = false;
        durationMs = 0;
    }
}
