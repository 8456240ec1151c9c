// Stand-in for the engine's media player (decodes a file's audio into the recording mix and its
// video into a preview frame). It reads the file's duration, keeps the play position on the
// uptime clock at the set speed, honours trim and looping, and reports completion on the main
// thread. The duration is what the file's header tells (MediaProbe).
package com.alvaza.recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.recorder.modal.Frame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RecordMediaPlayer {
    protected String tag = "RecorderCore(Player)";
    public long timelineOffset;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RecorderPreviewUtil previewUtil;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private String path;
    private int fileDuration;
    private float trimStart;
    private float trimEnd;
    private boolean looping;
    private boolean prepared;
    private boolean playing;
    private boolean seekPending;
    private boolean audioEnabled = true;
    private float mixFactor = 1f;
    private double speed = 1;
    private long basePosition;
    private long startUptime;
    private Frame outputFrame;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (playing && getCurrentPosition() >= getDuration()) {
                if (looping) {
                    seekTo(0);
                } else {
                    pause();
                    basePosition = getDuration();
                    if (completionListener != null) completionListener.onCompletion(RecordMediaPlayer.this);
                }
            } else if (playing) {
                scheduleCompletion();
            }
        }
    };

    public RecordMediaPlayer() {
        this(null);
    }

    /**
     * A player bound to a preview shows its video in a frame and prepares itself on the preview
     * thread once its source is set.
     */
    public RecordMediaPlayer(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    public void setDataSource(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) throw new FileNotFoundException(path);
        this.path = path;
        prepared = false;
        fileDuration = probeDuration(file);
        if (previewUtil != null) {
            previewUtil.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        prepare();
                    } catch (IOException e) {
                        if (errorListener != null) errorListener.onError(RecordMediaPlayer.this, -1, 0);
                    }
                }
            });
        }
    }

    public void prepare() throws IOException {
        if (path == null) throw new IOException("No data source");
        if (prepared) return;
        prepared = true;
        if (preparedListener != null) preparedListener.onPrepared(this);
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Trim in seconds; an end of zero or below keeps the file's end.
     */
    public void setTrimRange(float start, float end) {
        trimStart = Math.max(0, start);
        trimEnd = end;
    }

    /**
     * Length in ms of what plays: the file within the trim range.
     */
    public int getDuration() {
        int end = trimEnd > 0 ? Math.min(fileDuration, (int) (trimEnd * 1000)) : fileDuration;
        return Math.max(0, end - (int) (trimStart * 1000));
    }

    public int getCurrentPosition() {
        long pos = basePosition;
        if (playing) pos += (long) ((SystemClock.uptimeMillis() - startUptime) * speed);
        int d = getDuration();
        if (d <= 0) return 0;
        return (int) (looping ? pos % d : Math.min(pos, d));
    }

    public void start() {
        if (!prepared || playing) return;
        if (basePosition >= getDuration()) basePosition = 0;
        startUptime = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) return;
        basePosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        basePosition = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int ms) {
        basePosition = Math.max(0, Math.min(ms, getDuration()));
        startUptime = SystemClock.uptimeMillis();
        if (playing) scheduleCompletion();
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        if (speed <= 0 || Double.isInfinite(speed) || Double.isNaN(speed)) return;
        basePosition = getCurrentPosition();
        startUptime = SystemClock.uptimeMillis();
        this.speed = speed;
        if (playing) scheduleCompletion();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSeekPending(boolean pending) {
        seekPending = pending;
    }

    public boolean isSeekPending() {
        return seekPending;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    /**
     * Volume of the file in the recording mix, 0..1.
     */
    public void native_setMixFactor(float factor) {
        mixFactor = factor;
    }

    public void setOutputFrame(Frame frame) {
        outputFrame = frame;
    }

    public void release() {
        stop();
        prepared = false;
        path = null;
        outputFrame = null;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        long left = (long) ((getDuration() - getCurrentPosition()) / speed);
        handler.postDelayed(completion, Math.max(1, left));
    }

    private static int probeDuration(File file) throws IOException {
        MediaProbe.Info info = MediaProbe.probe(file.getPath());
        if (info == null || info.durationMs <= 0) throw new IOException("Not a playable media file: " + file);
        return info.durationMs;
    }

    public interface OnErrorListener {
        boolean onError(RecordMediaPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(RecordMediaPlayer player);
    }

    public interface OnPreparedListener {
        void onPrepared(RecordMediaPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(RecordMediaPlayer player, int what, int extra);
    }
}
