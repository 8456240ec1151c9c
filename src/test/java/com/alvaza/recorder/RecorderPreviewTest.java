/*
 * Drives the recorder preview's filter frame, effect managers and music player under Robolectric,
 * checking the observable results. Each test starts from a fresh RecorderPreviewUtil whose handler
 * posts to the main looper. Work posted there runs only when a test idles the looper through
 * advance, so assertions about applied filters or playback position follow an advance call. The
 * music test plays a silent WAV file that writeWav builds in the cache directory.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alvaza.Music;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The recorder preview's filter chain, effect managers and music player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderPreviewTest {
    /**
     * Robolectric's application, used as the Context for filter calls and for cache-directory
     * files.
     */
    private Application app;
    /**
     * Built again in setUp for each test, so frames, filters and effects added by one test do not
     * reach the next.
     */
    private RecorderPreviewUtil util;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets a 720×1280 video size on the manager singleton's config before the preview util is
        // created.
        RecorderManager.getInstance().getConfig().set(new RecorderConfig().setVideoSize(720, 1280));
        // The handler is bound to the main looper, so whatever the util posts waits for advance.
        util = new RecorderPreviewUtil(app, null, new Recorder(0), new Handler(Looper.getMainLooper()));
    }

    /**
     * Idles the main looper for ms of virtual time, running each posted or delayed task that falls
     * due within it; advance(0) runs only tasks already due.
     */
    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void filterChainKeepsBeautyFirstAndTonesLast() {
        // The filter frame, whose config list and visual module are checked after each change.
        Frame.FilterFrame frame = util.getFilterFrame();
        VisualFilterConfig filter = new VisualFilterConfig(7);
        VisualFilterConfig tone = new VisualFilterConfig(0).setBrightness(0.2f);
        frame.setFilter(app, filter);
        frame.enableSkinBeauty(true);
        // Two tones are passed, but only the one with brightness 0.2 appears in configs; the
        // second, left as new VisualFilterConfig(0), does not.
        frame.setToneList(app, Arrays.asList(tone, new VisualFilterConfig(0)));
        // The filter was set before skin beauty was enabled, yet beauty comes first, then the
        // filter, then the tone, so the order does not follow the call order.
        assertEquals(Arrays.asList(frame.getFilterConfig().skinBeauty, filter, tone), frame.getFilterConfig().configs);
        // The visual module's filter list is updated through the handler, so the config is only
        // visible there after the looper runs.
        advance(0);
        assertEquals(3, frame.getVisualM().getFilters().size());
        frame.setFilter(app, null);
        frame.enableSkinBeauty(false);
        // With the filter set to null and beauty off, only the tone is left in the chain.
        assertEquals(Arrays.asList(tone), frame.getFilterConfig().configs);
        // a missing filter file leaves no filter
        frame.setFilterFile(app, new File(app.getCacheDir(), "none.acv").getPath());
        assertEquals(Arrays.asList(tone), frame.getFilterConfig().configs);
    }

    @Test
    public void effectsAreKeptOncePerSourceAndRemoved() throws Exception {
        FilterEffectManager filters = util.getFilterEffectHelper();
        EffectInfo info = new EffectInfo();
        // Adding the same EffectInfo a second time returns the first controller instead of
        // creating another.
        RecorderFilterEffectCtrl ctrl = filters.add(info, 0);
        assertSame(ctrl, filters.add(info, 0));
        // remove returns true only while the effect is present; the second call finds nothing.
        assertTrue(filters.remove(info));
        assertFalse(filters.remove(info));

        File clip = new File(app.getCacheDir(), "clip.mp4");
        // Writes a clip file that MediaObject can open from this path.
        MediaProbe.write(clip.getPath(), 3000, 320, 240, true, null);
        MediaObject media = new MediaObject(clip.getPath());
        MediaObjectCtrl medias = util.getMediaObjectHelper();
        // The frame count before anything is added, so later checks stay relative to whatever
        // frames the util starts with.
        int frames = util.getFrames().size();
        RecorderMediaObjectCtrl m = medias.add(media, false);
        assertNotNull(m);
        assertSame(m, medias.add(media, false));
        // A media object adds exactly one frame, and adding it again adds none.
        assertEquals(frames + 1, util.getFrames().size());
        // While a media frame is present, taking a picture is not possible; it becomes possible
        // again once the media is removed.
        assertFalse(util.canTakePicture());
        assertTrue(medias.remove(media));
        assertEquals(frames, util.getFrames().size());
        assertTrue(util.canTakePicture());
        // Once the only media is removed, clear has nothing to remove and returns false.
        assertFalse(medias.clear());

        BlendEffectObject blend = new BlendEffectObject(1, 2, 0xff00ff00);
        BlendEffectManager blends = util.getBlendEffectHelper();
        // Blend effects are also kept once per object: both add calls return the same controller.
        assertSame(blends.add(blend), blends.add(blend));
        assertTrue(blends.remove(blend));
        assertFalse(blends.remove(blend));

        Particle particle = new Particle();
        particle.setEmitPosition(new PointF(100, 200));
        ParticleEffectManager particles = util.getParticleHelper();
        // A particle adds one frame, which clear takes away again; a second clear returns false.
        assertSame(particles.add(particle), particles.add(particle));
        assertEquals(frames + 1, util.getFrames().size());
        // Renders once while the particle frame is present.
        util.requestRender();
        assertTrue(particles.clear());
        assertEquals(frames, util.getFrames().size());
        assertFalse(particles.clear());
    }

    @Test
    public void musicPlayerKeepsTimeAtItsSpeedAndStopsAtTheEnd() throws Exception {
        File wav = new File(app.getCacheDir(), "tone.wav");
        // The file lasts 3 s, so the 0.5 s to 2.5 s range lies inside it.
        writeWav(wav, 3);
        Music music = new Music(wav.getPath());
        music.setTimeRange(0.5f, 2.5f);
        MusicPlayer player = new MusicPlayer().applyMusic(music);
        // The duration is the length of the range: (2.5 − 0.5) s = 2000 ms.
        assertEquals(2000, player.getDuration());
        assertFalse(player.isPlaying());
        player.start();
        advance(1000);
        // At speed 1, 1000 ms of looper time moves the position by 1000 ms.
        assertEquals(1000, player.getCurrentPosition());
        player.setSpeed(0.5);
        advance(1000);
        // At speed 0.5, the next 1000 ms adds only 500 ms: 1000 + 500 = 1500.
        assertEquals(1500, player.getCurrentPosition());
        advance(2000);
        assertFalse(player.isPlaying());
        // Another 2000 ms at 0.5 would reach 2500, but the position stops at the 2000 ms duration
        // and playback ends.
        assertEquals(2000, player.getCurrentPosition());
        player.release();
    }

    /** Mono 8-bit PCM at 8000 Hz, silent. */
    private static void writeWav(File file, int seconds) throws Exception {
        // Mono 8-bit samples take one byte each, so data is 8000 bytes per second; for 3 s that is
        // 24000 bytes.
        int data = 8000 * seconds;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        h[16] = 16;
        h[20] = 1;
        h[22] = 1;
        h[24] = (byte) 0x40;
        h[25] = (byte) 0x1f;
        h[28] = (byte) 0x40;
        h[29] = (byte) 0x1f;
        h[32] = 1;
        h[34] = 8;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        // The data length is written in little-endian order into bytes 40 and 41; 24000 fits in
        // these two bytes.
        h[40] = (byte) data;
        h[41] = (byte) (data >> 8);
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(h);
            os.write(new byte[data]);
        }
    }
}
