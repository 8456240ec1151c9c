/*
 * One end-to-end test that builds a combination scene and a linear scene, plus a slow effect, into
 * a preview and then plays it. It checks the timing of the scene groups, the cut video pieces and
 * the transition node in the editor's graph. It then drives playback with simulated looper time
 * through start, seek and completion. A PlayerListener records "prepared" and "completion" so
 * their order can be checked.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualVideoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getCacheDir();

    @Test
    public void buildsScenesIntoPreviewAndPlays() throws Exception {
        MediaObject image = new MediaObject(Fixtures.png(dir, "a.png", 320, 240));
        image.setIntrinsicDuration(2);
        MediaObject image2 = new MediaObject(Fixtures.png(dir, "b.png", 240, 320));
        image2.setIntrinsicDuration(1);
        Scene linear = VirtualVideo.createScene();
        linear.addMedia(image);
        linear.addMedia(image2);
        MediaObject video = new MediaObject(Fixtures.mp4(dir, "v.mp4", 5000, 640, 360, true));
        // The source range of 1–3 s gives 2 s of video.
        video.setTimeRange(1, 3);
        MediaObject overlay = new MediaObject(Fixtures.png(dir, "c.png", 100, 100));
        overlay.setIntrinsicDuration(1.5f);
        // In combination mode the media overlap, so this scene lasts 2 s (the video's 2 s,
        // covering the overlay's 1.5 s).
        Scene combined = VirtualVideo.createScene().setPermutationMode(PermutationMode.COMBINATION_MODE);
        combined.addMedia(video);
        combined.addMedia(overlay);
        // A 0.4 s transition centred on the 2000 ms scene boundary runs from 1800 to 2200 ms.
        combined.setTransition(new Transition(TransitionType.TRANSITION_GRAY).setDuration(0.4f));

        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(combined);
        virtualVideo.addScene(linear);
        EffectInfo slow = new EffectInfo(EffectType.SLOW);
        // The slow effect covers 0.5–1.0 s of the timeline, which falls inside the first scene's
        // video.
        slow.setTimelineRange(0.5f, 1f);
        virtualVideo.updatePip(slow);
        VirtualVideoView view = new VirtualVideoView(context);
        view.setPreviewAspectRatio(16 / 9f);
        final List<String> events = new ArrayList<>();
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPlayerCompletion() {
                events.add("completion");
            }
        });
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("prepared", events.get(0));
        // The combination scene's 2 s plus the linear scene's 2 s + 1 s gives 5 s.
        assertEquals(5f, view.getDuration(), 0.001f);
        assertEquals(1080, view.getVideoWidth());
        // A 16:9 frame 1080 wide gives 607.5 px of height, shown here as 608.
        assertEquals(608, view.getVideoHeight());
        List<M> nodes = view.getInternalView().getEditor().getNodes();
        MGroup first = (MGroup) nodes.get(0), second = (MGroup) nodes.get(1);
        assertEquals(0, first.getStartTime());
        assertEquals(2000, first.getEndTime());
        assertEquals(2000, second.getStartTime());
        assertEquals(5000, second.getEndTime());
        // the linear scene's second picture follows the first
        assertEquals(2000, image2.getInternalObj().getVisual().getStartTime());
        // the slow effect cut the video: 0.5 s plays, the next 0.5 s is stretched to 1 s
        List<VideoObject> pieces = new ArrayList<>();
        for (Object child : first.getChildren()) {
            if (child instanceof VideoObject) {
                pieces.add((VideoObject) child);
            }
        }
        assertEquals(3, pieces.size());
        // The first piece plays source from 1000 ms and ends at 500 ms on the timeline.
        assertEquals(1000, pieces.get(0).getStartTrim());
        assertEquals(500, pieces.get(0).getEndTime());
        // The second piece covers source 1500–2000 ms (0.5 s) and is stretched to end at 1500 ms.
        // The third piece resumes the source at 2000 ms.
        assertEquals(1500, pieces.get(1).getStartTrim());
        assertEquals(2000, pieces.get(1).getEndTrim());
        assertEquals(1500, pieces.get(1).getEndTime());
        assertEquals(2000, pieces.get(2).getStartTrim());
        boolean transition = false;
        // The transition is found by its type and its 1800–2200 ms span, because its index in the
        // list is not fixed by this test.
        for (M node : nodes) {
            transition |= node instanceof AnimationEffects && node.getStartTime() == 1800 && node.getEndTime() == 2200;
        }
        assertTrue(transition);

        view.start();
        // 1000 ms of looper time moves the position to about 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view.isPlaying());
        assertEquals(1f, view.getCurrentPosition(), 0.1f);
        // Seeking to 4.5 s and then letting 1 s pass runs past the 5 s end, so playback stops at 5
        // s and completion is the last event.
        view.seekTo(4.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(view.isPlaying());
        assertEquals(5f, view.getCurrentPosition(), 0.001f);
        assertEquals("completion", events.get(events.size() - 1));
    }
}
