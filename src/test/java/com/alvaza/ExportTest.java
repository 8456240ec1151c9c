/*
 * Robolectric tests that export a built timeline and an audio mix to real files, then read those
 * files back. They check the result code, the order of progress callbacks, the duration, the frame
 * size and the JSON timeline stored in the file's comment. Each export reports through a Recorder,
 * and the main looper is idled afterwards so the queued callbacks run before any assertion. The
 * Recorder's keepGoing answer is what lets the second half of the first test cancel an export.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getCacheDir();

    /** Records the callbacks; progress answers keepGoing. */
    static class Recorder implements ExportListener {
        final List<String> events = new ArrayList<>();
        boolean keepGoing = true;
        /**
         * The value stays at Integer.MIN_VALUE until onExportEnd runs, so if the end callback
         * never fires, every result assertion fails.
         */
        int result = Integer.MIN_VALUE;

        @Override
        public void onExportStart() {
            events.add("start");
        }

        @Override
        public boolean onExporting(int progress, int max) {
            // Each progress step is stored as "progress/max". Returning false here is how a
            // listener asks the export to stop.
            events.add(progress + "/" + max);
            return keepGoing;
        }

        @Override
        public void onExportEnd(int result, int extra, String info) {
            events.add("end");
            this.result = result;
        }
    }

    @Test
    public void timelineIsExportedToAFile() throws Exception {
        MediaObject image = new MediaObject(Fixtures.png(dir, "x.png", 64, 48));
        image.setIntrinsicDuration(1.2f);
        MediaObject video = new MediaObject(Fixtures.mp4(dir, "clip.mp4", 3000, 320, 240, true));
        video.setTimeRange(0.5f, 1.5f);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(image);
        scene.addMedia(video);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        String out = new File(dir, "out/export.mp4").getPath();
        Recorder listener = new Recorder();
        virtualVideo.export(context, out, new VideoConfig().setVideoSize(640, 480), listener);
        // Export callbacks are posted to the main looper, so they only run when the looper is
        // drained here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(VirtualVideo.RESULT_SUCCESS, listener.result);
        assertEquals("start", listener.events.get(0));
        // The total of 2200 is the image's 1.2 s plus the video trimmed from 0.5 s to 1.5 s (1.0
        // s), counted in milliseconds.
        assertEquals("0/2200", listener.events.get(1));
        // The second-last event is the final progress report, just before "end".
        assertEquals("2200/2200", listener.events.get(listener.events.size() - 2));
        VideoConfig info = new VideoConfig();
        // getMediaInfo returns the duration in seconds and fills the passed config with the size
        // and audio flag.
        assertEquals(2.2f, VirtualVideo.getMediaInfo(out, info), 0.001f);
        assertEquals(640, info.getVideoWidth());
        assertEquals(480, info.getVideoHeight());
        assertTrue(info.hasAudio());
        // The comment field holds the timeline as JSON; the first entry's children follow the
        // scene's media order.
        JSONArray timeline = new JSONArray(MediaProbe.probe(out).comment);
        JSONArray children = timeline.getJSONObject(0).getJSONArray("children");
        assertEquals(image.getMediaPath(), children.getJSONObject(0).getString("path"));
        // The video starts where the 1.2 s image ends (1200 ms), and its trimStart is the 0.5 s
        // range start in milliseconds.
        assertEquals(1200, children.getJSONObject(1).getInt("start"));
        assertEquals(500, children.getJSONObject(1).getInt("trimStart"));

        // a listener that says stop cancels, and no file is left
        String cancelled = new File(dir, "out/cancelled.mp4").getPath();
        Recorder stopper = new Recorder();
        stopper.keepGoing = false;
        // A null config is accepted here; the run is cancelled at the first progress answer.
        virtualVideo.export(context, cancelled, null, stopper);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VirtualVideo.WHAT_EXPORT_CANCEL, stopper.result);
        assertFalse(new File(cancelled).exists());
    }

    @Test
    public void audioMixIsExported() throws Exception {
        String song = Fixtures.mp4(dir, "song.m4a", 4000, 0, 0, true);
        VirtualAudio audio = new VirtualAudio(context);
        Music music = audio.addMusic(song);
        music.setTimeRange(1, 3);
        music.setSpeed(2);
        audio.addMusic(music);
        // The 1–3 s range is 2 s of source, which plays in 1 s at speed 2.
        assertEquals(1f, audio.getDuration(), 0.001f);
        String out = new File(dir, "mix.m4a").getPath();
        Recorder listener = new Recorder();
        audio.export(context, out, new AudioConfig().setAudioEncodingParameters(2, 44100, 128000), listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VirtualVideo.RESULT_SUCCESS, listener.result);
        // getMediaInfo also returns the duration when no config object is given to fill.
        assertEquals(1f, VirtualAudio.getMediaInfo(out, null), 0.001f);
        MediaProbe.Info info = MediaProbe.probe(out);
        assertTrue(info.hasAudio);
        assertFalse(info.hasVideo);
    }
}
