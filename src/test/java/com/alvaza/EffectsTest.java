/*
 * Robolectric tests of pip effects in a built video. The first test builds a one-image scene and
 * adds a key-framed filter and a preset heartbeat effect. It then checks where their nodes sit in
 * the editor graph, their times and their key frames. The second test checks EffectFactory rules:
 * an empty span or a SLOW effect gives no effect, a single duration becomes a style id, and a
 * multiple gets a single shared insert.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.internal.PipEffectResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import belveza.EffectFactory;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void effectsAndKeyFramesGoIntoTheVideo() throws Exception {
        MediaObject image = new MediaObject(Fixtures.png(context.getCacheDir(), "e.png", 64, 64));
        // Long enough to cover both effect spans, 0..2 and 2..5.
        image.setIntrinsicDuration(6);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(image);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        VirtualVideoView view = new VirtualVideoView(context);
        video.build(view);
        // Runs the build posted to the main looper before any effects are added.
        shadowOf(Looper.getMainLooper()).idle();

        VisualFilterConfig config = new VisualFilterConfig(12);
        // The key frames are given out of order, and the frame at 9 lies past the 3 s span; the
        // assertions below expect them sorted, with the last one clamped to 3.
        config.setKeyFrames(Arrays.asList(new VisualFilterConfigKeyFrame(2.5f, 1), new VisualFilterConfigKeyFrame(0.5f, 0),
                new VisualFilterConfigKeyFrame(9, 0.5f)));
        EffectInfo filter = new EffectInfo();
        filter.setFilterId(12);
        filter.setFilterConfig(config);
        // The span from 2 to 5 appears on the node as 2000..5000 ms.
        filter.setTimelineRange(2, 5);
        video.updatePip(filter);
        EffectInfo heartbeat = new EffectInfo(EffectType.HEARTBEAT);
        // A 1 s shape over a 2 s span, so it repeats twice.
        heartbeat.setSingleDuration(1);
        heartbeat.setTimelineRange(0, 2);
        video.updatePip(heartbeat);

        List<M> nodes = view.getInternalView().getEditor().getNodes();
        AnimationEffects keyFramed = (AnimationEffects) filter.getInsertAtImp();
        AnimationEffects preset = (AnimationEffects) heartbeat.getInsertAtImp();
        // pips (effects too) go between the main video and marker 4, in the order added
        assertTrue(nodes.indexOf(keyFramed) > nodes.indexOf(video.getInsertAt(2)));
        // Adjacent indexes show that the preset follows the filter directly.
        assertEquals(nodes.indexOf(keyFramed) + 1, nodes.indexOf(preset));
        // Marker 4 comes directly after the preset.
        assertEquals(nodes.indexOf(preset) + 1, nodes.indexOf(video.getInsertAt(4)));
        assertEquals(2000, keyFramed.getStartTime());
        assertEquals(5000, keyFramed.getEndTime());
        // key frames sorted and kept inside the 3 s span
        List<VisualM.EffectInfo> frames = keyFramed.getConfigs();
        assertEquals(3, frames.size());
        // Expected after sorting: 0.5 s with value 0, 2.5 s with value 1, and the 9 s frame
        // clamped to 3 s, keeping its value of 0.5.
        float[] times = {0.5f, 2.5f, 3f}, values = {0, 1, 0.5f};
        for (int i = 0; i < 3; i++) {
            assertEquals(times[i], ((VisualM.EffectConfig) frames.get(i)).atTime, 1e-4);
            // A frame's value is the first element of its "value" parameter.
            assertEquals(values[i], frames.get(i).params.get("value")[0], 1e-4);
            // Each frame carries the filter id, 12.
            assertEquals(12, ((VisualM.EffectConfig) frames.get(i)).effectId);
        }
        // the preset repeats its 1 s shape twice over 2 s
        assertEquals(6, preset.getConfigs().size());
        // Config 4 is the second one of the second repeat: 1 s + 0.5 s = 1.5 s.
        assertEquals(1.5f, ((VisualM.EffectConfig) preset.getConfigs().get(4)).atTime, 1e-4);
    }

    @Test
    public void effectRules() throws Exception {
        EffectInfo empty = new EffectInfo();
        empty.setFilterId(3);
        // A span from 2 to 2 has no length, so applyEffect returns null.
        empty.setTimelineRange(2, 2);
        assertNull(EffectFactory.applyEffect(new PipEffectResource(empty)));
        // A SLOW effect produces no visual effects, so getEffects returns null.
        assertNull(EffectFactory.getEffects(new PipEffectResource(new EffectInfo(EffectType.SLOW))));

        EffectInfo styled = new EffectInfo();
        styled.setFilterId(30);
        styled.setSingleDuration(0.4f);
        styled.setTimelineRange(1, 2);
        AnimationEffects effect = EffectFactory.applyEffect(new PipEffectResource(styled));
        // The 0.4 s single duration shows up as style id 400, the duration in ms.
        assertEquals(400, ((VisualM.EffectConfig) effect.getConfigs().get(0)).styleId);
        assertTrue(effect.isApplyToEveryMedia());

        EffectInfo a = new EffectInfo(), b = new EffectInfo();
        a.setFilterId(1);
        a.setTimelineRange(0, 1);
        b.setFilterId(2);
        // b's span from 1 to 1 is empty, like the first case above, so b gets no insert.
        b.setTimelineRange(1, 1);
        EffectMultiple multiple = new EffectMultiple().add(a).add(b);
        EffectFactory.applyMultiple(multiple);
        assertNotNull(a.getInsertAtImp());
        assertNull(b.getInsertAtImp());
        // The multiple shares a's insert, the only one that was created.
        assertSame(a.getInsertAtImp(), multiple.getInsertAtImp());
    }
}
