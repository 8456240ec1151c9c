package com.alvaza.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.Music;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderPreviewCallBack;
import com.alvaza.recorder.api.IRecorderTextureCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the recorder's configuration, callbacks and recording clock, and hands every recorder
 * event to the registered callback on the main thread.
 */
public class RecorderManager {
    /**
     * dispatchInfo code carrying the current segment's duration in ms (arg1) and its frame index.
     */
    public static final int INFO_RECORD_STATUS = 1;

    private static final RecorderManager instance = new RecorderManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraConfig config = new CameraConfig();
    private IRecorderCallBackShot callback;
    private IRecorderTextureCallBack textureCallback;
    private IRecorderPreviewCallBack previewCallback;
    private ExtraDrawFrameListener drawFrameListener;
    private RecordEngine.EncodeDataCallback encodeDataCallback;
    private Context context;
    private int sourceType = 0;
    private boolean prepared;
    private boolean recording;
    private boolean flipX;
    private boolean flipY;
    private int volumeLevel = 100;
    private MusicFilterType musicFilterType = MusicFilterType.NONE;
    private int filterIndex;
    // Total of the finished segments, and the duration of the one being recorded.
    private long recordBaseMs;
    private long segmentMs;
    private double recordSpeed = 1;
    private final List<MusicPlayer> musicPlayers = new ArrayList<>();

    public static RecorderManager getInstance() {
        return instance;
    }

    /**
     * Asks the engine's licence check with the context given at prepare. Without a context the
     * licence counts as missing.
     */
    public static boolean checkLicense() {
        Context ctx = instance.context;
        return ctx != null && AlvaZa.checkAppKey(ctx);
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public CameraConfig getConfig() {
        return config;
    }

    public void setCallback(IRecorderCallBackShot callback) {
        this.callback = callback;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public RecordEngine.EncodeDataCallback getEncodeDataCallback() {
        return encodeDataCallback;
    }

    public IRecorderTextureCallBack getTextureCallback() {
        return textureCallback;
    }

    public void setTextureCallback(IRecorderTextureCallBack textureCallback) {
        this.textureCallback = textureCallback;
    }

    public IRecorderPreviewCallBack getPreviewCallback() {
        return previewCallback;
    }

    public void setPreviewCallback(IRecorderPreviewCallBack previewCallback) {
        this.previewCallback = previewCallback;
    }

    public ExtraDrawFrameListener getDrawFrameListener() {
        return drawFrameListener;
    }

    public void setDrawFrameListener(ExtraDrawFrameListener drawFrameListener) {
        this.drawFrameListener = drawFrameListener;
    }

    /**
     * Time on the recording timeline: the finished segments plus the running one. For example,
     * segments of 2000 and 1500 ms and 300 ms into the third give 3800.
     */
    public long getRecordTimeMs() {
        return recordBaseMs + segmentMs;
    }

    /**
     * Sets the total of the kept segments, for example after the last one was deleted.
     */
    public void setRecordTime(long timeMs) {
        recordBaseMs = Math.max(0, timeMs);
        segmentMs = 0;
    }

    public void setRecordSpeed(double speed) {
        recordSpeed = speed > 0 ? speed : 1;
    }

    /**
     * Adds a background music that plays during recording over its timeline range.
     */
    public synchronized void addMusic(Music music) throws IOException {
        musicPlayers.add(new MusicPlayer().applyMusic(music));
    }

    public synchronized void clearMusic() {
        for (MusicPlayer player : musicPlayers) {
            player.release();
        }
        musicPlayers.clear();
    }

    /**
     * Each music joins at the recording time: at its timeline position when inside its range, at
     * 1/speed so that it comes out at its own pace in the video. For example, a music starting at
     * 1000 ms is at 500 ms when recording resumes at 1500 ms.
     */
    private synchronized void syncMusic(boolean play) {
        long t = getRecordTimeMs();
        for (MusicPlayer player : musicPlayers) {
            if (play && t >= player.getTimelineStartMs() && t < player.getTimelineEndMs()) {
                player.setSpeed(1 / recordSpeed);
                player.seekTo((int) (t - player.getTimelineStartMs()));
                player.start();
            } else {
                player.pause();
            }
        }
    }

    /**
     * A prepared code of 1 marks the recorder prepared; any other code, such as -401 for a
     * refused licence, leaves it unprepared.
     */
    public void dispatchPrepared(final int code, final String msg, SurfaceTexture texture) {
        prepared = code == 1;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onPrepared(code, msg);
            }
        });
    }

    public void dispatchCamera(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCamera(code, msg);
            }
        });
    }

    /**
     * Renderer and recorder information. INFO_RECORD_STATUS carries the running segment's
     * duration in arg1 and its frame index in obj, and goes to onGetRecordStatus.
     */
    public void dispatchInfo(int what, final int arg1, Object obj) {
        if (what == INFO_RECORD_STATUS && recording) {
            segmentMs = arg1;
            final int frame = obj instanceof Integer ? (Integer) obj : 0;
            final int total = (int) getRecordTimeMs();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onGetRecordStatus(arg1, frame, total);
                }
            });
        }
    }

    public void notifyRecordStart(final int code, final String msg) {
        if (code >= 1) {
            recording = true;
            segmentMs = 0;
            syncMusic(true);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onRecordBegin(code, msg);
            }
        });
    }

    /**
     * A finished segment's duration joins the total before the callback runs.
     */
    public void notifyRecordEnd(final int code, final String msg) {
        recording = false;
        if (code >= 1) {
            recordBaseMs += segmentMs;
        }
        segmentMs = 0;
        syncMusic(false);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onRecordEnd(code, msg);
            }
        });
    }

    public void notifyRecordFailed(final int code, final String msg) {
        recording = false;
        segmentMs = 0;
        syncMusic(false);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onRecordFailed(code, msg);
            }
        });
    }

    public void notifyScreenShot(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onScreenShot(code, msg);
            }
        });
    }

    /**
     * Forgets the prepare: callbacks, preview state and clock. The configuration is kept.
     */
    public void reset() {
        prepared = false;
        recording = false;
        callback = null;
        recordBaseMs = 0;
        segmentMs = 0;
    }

    /**
     * Callbacks always run later on the main thread, so a callback that starts or stops the
     * recorder never re-enters the call that reported it.
     */
    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public enum MusicFilterType {
        NONE
    }

    public static class IntPair {
        public final int first;
        public final int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
