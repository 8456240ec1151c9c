package com.alvaza;

import android.content.Context;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.ExportEncoder;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.internal.editor.PlaybackClock;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.utils.MiscUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A mix of music tracks: played on its own (times in seconds) or exported to a sound file.
 */
public class VirtualAudio implements PlayerControl {
    private final Context context;
    private final List<Music> musics = new ArrayList<>();
    private final List<Boolean> loops = new ArrayList<>();
    private final PlaybackClock clock = new PlaybackClock();
    private PlayerListener listener;

    public VirtualAudio(Context context) {
        this.context = context;
        clock.setListener(PlaybackClock.to(() -> listener));
    }

    /** Length in seconds of a sound file (negative when it cannot be read). */
    public static float getMediaInfo(String path, AudioConfig config) {
        MediaProbe.Info info = MediaProbe.probe(path);
        return info == null || !info.hasAudio ? -1 : info.durationMs / 1000f;
    }

    public Music addMusic(String path) throws InvalidArgumentException {
        Music music = new Music(path);
        addMusic(music);
        return music;
    }

    public void addMusic(Music music) throws InvalidArgumentException {
        addMusic(music, false);
    }

    /** A looping music repeats to the end of the mix (set by the others). */
    public void addMusic(Music music, boolean loop) throws InvalidArgumentException {
        if (music == null || music.getIntrinsicDuration() <= 0) {
            throw new InvalidArgumentException("Music cannot be read");
        }
        if (!musics.contains(music)) {
            musics.add(music);
            loops.add(loop);
        }
    }

    /** Length of the mix in ms: where the last music that does not loop ends (else any). */
    private int mixLength() {
        float end = 0, loopEnd = 0;
        for (int i = 0; i < musics.size(); i++) {
            if (loops.get(i)) {
                loopEnd = Math.max(loopEnd, musics.get(i).getTimelineEnd());
            } else {
                end = Math.max(end, musics.get(i).getTimelineEnd());
            }
        }
        return MiscUtils.s2ms(end > 0 ? end : loopEnd);
    }

    /** Readies playback; prepared follows on the main thread. */
    public void build() {
        clock.prepare(mixLength());
    }

    @Override
    public void setOnPlaybackListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        clock.start();
    }

    @Override
    public void pause() {
        clock.pause();
    }

    @Override
    public void stop() {
        clock.stop();
    }

    @Override
    public void seekTo(float seconds) {
        clock.seekTo(MiscUtils.s2ms(seconds));
    }

    @Override
    public float getDuration() {
        return clock.isPrepared() ? clock.getDuration() / 1000f : mixLength() / 1000f;
    }

    @Override
    public float getCurrentPosition() {
        return clock.getPosition() / 1000f;
    }

    @Override
    public boolean isPlaying() {
        return clock.isPlaying();
    }

    /** Forgets the music and stops. */
    public void reset() {
        clock.reset();
        musics.clear();
        loops.clear();
    }

    /**
     * Writes the mix to path; the listener hears start, progress (ms) and end
     * (VirtualVideo.RESULT_SUCCESS...) on the main thread.
     */
    public void export(Context context, String path, AudioConfig config, ExportListener listener) {
        JSONArray tracks = new JSONArray();
        try {
            for (int i = 0; i < musics.size(); i++) {
                Music m = musics.get(i);
                tracks.put(new JSONObject().put("kind", "audio").put("path", m.getMusicPath())
                        .put("start", MiscUtils.s2ms(m.getTimelineStart())).put("end", MiscUtils.s2ms(m.getTimelineEnd()))
                        .put("trimStart", MiscUtils.s2ms(m.getTrimStart())).put("trimEnd", MiscUtils.s2ms(m.getTrimEnd()))
                        .put("mix", m.getMixFactor()).put("loop", loops.get(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ExportEncoder.encode(path, mixLength(), 0, 0, true, tracks.toString(), VirtualVideo.callback(listener));
    }
}
