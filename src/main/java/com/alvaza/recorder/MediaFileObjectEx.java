/*
 * Drives one picture-in-picture media clip: a Frame added to the preview plus an optional
 * RecordMediaPlayer that decodes the asset into that frame. The recorder timeline pushes positions
 * through seek. seekPlayer maps the timeline time into the clip's start and end range, pauses the
 * player outside it, and seeks the player when a seek is pending or it has drifted. The frame's
 * mirrored flag is cleared on hide, pause and reset, and set while the frame is not ready.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.DebugLog;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class MediaFileObjectEx implements PipRectLayout {
    private final String logTag;
    private final Frame modalObject;
    private final RecorderPreviewUtil previewUtil;
    private RecordMediaPlayer player;
    private long startTimeMs;
    private long endTimeMs;
    private boolean visible = true;
    private float speed;
    private BelveZaInfo.FlexibleTimeParam timeParam;
    private boolean paused;
    private long timelinePosition;

    /**
     * The frame is registered at the given order before any player exists. With a null assetPath
     * there is no player, and every player branch below is skipped.
     */
    public MediaFileObjectEx(String logTag, RecorderPreviewUtil previewUtil, String assetPath, Frame modalObject, int order, boolean muted) throws IOException {
        this.previewUtil = previewUtil;
        this.logTag = logTag;
        this.modalObject = modalObject;
        modalObject.setMirrored(false);
        previewUtil.addFrame(modalObject, order);
        if (assetPath != null) {
            player = new RecordMediaPlayer(previewUtil);
            player.setDataSource(assetPath);
            player.setAudioEnabled(!muted);
            player.setOutputFrame(modalObject);
            player.setLooping(false);
            player.pause();
        }
    }

    private float getSpeed() {
        return speed;
    }

    /**
     * Seconds become ms truncated through int, so 1.5 and 4.25 give 1500 and 4250. An end of 0 or
     * less means no end and is stored as Long.MAX_VALUE.
     */
    public void setTimeRange(float startTime, float endTime) {
        this.startTimeMs = (int) (startTime * 1000);
        this.endTimeMs = (int) (endTime * 1000);
        if (this.endTimeMs <= 0)
            this.endTimeMs = Long.MAX_VALUE;
    }

    @Override
    public void reset() {
        modalObject.setMirrored(false);
        timelinePosition = 0;
        paused = false;
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public void pause() {
        modalObject.setMirrored(false);
        if (player != null && player.isPlaying())
            player.pause();
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }

    @Override
    public void setVisibility(boolean visibility) {
        visible = visibility;
        if (!visibility)
            modalObject.setMirrored(false);
    }

    public MediaFileObjectEx setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public MediaFileObjectEx setTimeParam(BelveZaInfo.FlexibleTimeParam timeParam) {
        this.timeParam = timeParam;
        return this;
    }

    @Override
    public void seek(long timeMs) {
        seekPlayer(timeMs, true);
    }

    /**
     * forceSeek is true from seek and false from a reset in setPlayState. Forced seeks are ignored
     * while paused, so the timeline cannot restart a paused clip.
     */
    private void seekPlayer(long timeMs, boolean forceSeek) {
        if (paused && forceSeek)
            return;
        this.timelinePosition = timeMs;
        // A hidden clip only records the position, and pauses the player once its frame is ready.
        if (!visible) {
            if (modalObject.isReady())
                pause();
            return;
        }
        if (!modalObject.isReady()) {
            modalObject.setMirrored(true);
            if (player != null && player.isPrepared()) {
                player.setSeekPending(true);
                // Before the recorder is prepared, the current timeline time becomes the player's
                // offset, so the clip counts its own time from here.
                if (!RecorderManager.getInstance().isPrepared())
                    player.timelineOffset = timeMs;
            }
        }
        if (player != null && player.isPrepared()) {
            // Example: timeline 7000, offset 2000, start 1000, duration 3000 gives position 5000,
            // which is in range, and pts (5000-1000)%3000 = 1000.
            long currentPosition = (int) (this.timelinePosition - player.timelineOffset);
            if (currentPosition < startTimeMs || currentPosition > endTimeMs) {//不在播放区间内
                if (player.isPlaying())
                    player.pause();
            } else {
                long pts = (currentPosition - startTimeMs) % player.getDuration();
                if (player.isSeekPending()) {
                    // A non-forced pending seek moves the player only if it is 200 ms or more away
                    // from the target.
                    if (forceSeek || Math.abs(player.getCurrentPosition() - pts) >= 200) {
                        DebugLog.log(
                                logTag,
                                "Player seek, current:" + player.getCurrentPosition()
                                        + ", update pts:" + pts + ",speed:"
                                        + player.getSpeed() + ",duration:"
                                        + player.getDuration());
                        player.seekTo((int) pts);
                    }
                    player.setSeekPending(false);
                }
                // Only forced seeks start playback. While recording, the player starts only after
                // the recorded time passes its duration plus 200 ms.
                boolean needPlay = forceSeek;
                if (needPlay && !player.isPlaying()) {
                    if (RecorderCore.isRecording()) {
                        if (previewUtil != null
                                && previewUtil.getRecordedTime() > (player.getDuration() + 200)) {
                            player.start();
                        }
                    } else
                        player.start();
                }
            }
        }
        // With a flexible time param, computeProgress is scaled by the duration in ms. The player
        // is moved when the result is more than 500 ms away.
        if (timeParam != null && player != null) {
            int newPosition = (int) (BelveZaTrack.computeProgress(timeParam,
                    player.getDuration() / 1000f, getSpeed(),
                    (timelinePosition - startTimeMs) / 1000f) * player.getDuration());
            if (Math.abs(newPosition - player.getCurrentPosition()) > 500) {
                player.seekTo(newPosition);
            }
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        modalObject.detach();
        modalObject.release();
    }

    @Override
    public void setPlayState(boolean paused, boolean reset) {
        this.paused = paused;
        if (player == null || !player.isPrepared())
            return;
        if (reset) {
            player.timelineOffset = 0;
            player.setSeekPending(true);
            seekPlayer(RecorderManager.getInstance().getRecordTimeMs(), false);
        }
        if (paused)
            player.pause();
        else
            player.start();
    }

    @Override
    public void setTimeScale(double scale) {
        if (null != player) {
            // Scale is inverted into speed, so a scale of 2.0 plays at 0.5.
            player.setSpeed(1 / scale);
        }
    }

}
