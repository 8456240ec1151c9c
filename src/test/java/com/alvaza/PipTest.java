/*
 * Tests of picture-in-picture items (media, doodles and captions) as nodes in the editor's graph.
 * The tests cover adding, updating, removing, reordering, and keeping the pip at preview size
 * after an export. built() gives a 4 s single-image video built into a 16:9 view; the rectangles
 * asserted below show that the preview is 1080x608. nodes() reads the view's editor node list, so
 * tests can compare positions by index. The reorder test builds a PipBuilder directly over a
 * PipStore and an EditorContext, with no build call.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.BackgroundConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belveza.PipMediaBuildHelper;
import belveza.PipStore;
import builder.PipBuilder;
import mediabuild.EditorBridge;

@RunWith(RobolectricTestRunner.class)
public class PipTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getCacheDir();

    /**
     * The looper is idled after build so that the preview setup has finished before any pip is
     * added.
     */
    private VirtualVideo built(VirtualVideoView view) throws Exception {
        MediaObject main = new MediaObject(Fixtures.png(dir, "main.png", 160, 90));
        main.setIntrinsicDuration(4);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(main);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);
        view.setPreviewAspectRatio(16 / 9f);
        video.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    private List<M> nodes(VirtualVideoView view) {
        return view.getInternalView().getEditor().getNodes();
    }

    @Test
    public void pipMediaAndDoodlesAreAddedUpdatedAndRemoved() throws Exception {
        VirtualVideoView view = new VirtualVideoView(context);
        VirtualVideo video = built(view);
        MediaObject pip = new MediaObject(Fixtures.png(dir, "pip.png", 100, 100));
        // The rectangle is given as fractions of the preview: 0.5–1 of 1080x608 becomes (540, 304,
        // 1080, 608).
        pip.setShowRectF(new RectF(0.5f, 0.5f, 1, 1));
        // The timeline range of 1–2 s becomes group start and end times of 1000 and 2000 ms.
        pip.setTimelineRange(1, 2);
        video.addPIPMediaObject(pip);
        Doodle doodle = new Doodle(Fixtures.png(dir, "doodle.png", 1080, 608), 1080, 608);
        // updatePip also places a doodle that was not added before; the doodle ends up in the node
        // list.
        video.updatePip(doodle);

        MGroup group = (MGroup) pip.getInsertAtImp();
        assertNotNull(group);
        assertEquals(1000, group.getStartTime());
        assertEquals(2000, group.getEndTime());
        assertEquals(new Rect(540, 304, 1080, 608), group.getShowRectangle());
        List<M> nodes = nodes(view);
        // In the node list, the doodle sits right after the pip's group and right before the node
        // returned by getInsertAt(4).
        assertEquals(nodes.indexOf(group) + 1, nodes.indexOf(doodle.getDoodleObject()));
        assertEquals(nodes.indexOf(doodle.getDoodleObject()) + 1, nodes.indexOf(video.getInsertAt(4)));
        // The 1080x608 doodle covers the whole preview.
        assertEquals(new Rect(0, 0, 1080, 608), ((VisualM) doodle.getDoodleObject()).getShowRectangle());

        // an update rebuilds the pip in its place, below the doodle
        pip.setShowRectF(new RectF(0, 0, 0.5f, 0.5f));
        video.updatePip(pip);
        MGroup updated = (MGroup) pip.getInsertAtImp();
        nodes = nodes(view);
        assertFalse(nodes.contains(group));
        // The new fractions 0–0.5 give (0, 0, 540, 304). The old group is gone, and its
        // replacement sits where the old one was.
        assertEquals(new Rect(0, 0, 540, 304), updated.getShowRectangle());
        assertEquals(nodes.indexOf(updated) + 1, nodes.indexOf(doodle.getDoodleObject()));

        // Removing each pip removes its node from the graph.
        video.removePip(pip);
        video.removePip(doodle);
        nodes = nodes(view);
        assertFalse(nodes.contains(updated));
        assertFalse(nodes.contains(doodle.getDoodleObject()));

        // pips added before the build are bound by it
        VirtualVideo later = new VirtualVideo();
        later.addScene(VirtualVideo.createScene());
        MediaObject before = new MediaObject(Fixtures.png(dir, "before.png", 50, 50));
        later.addPIPMediaObject(before);
        // The pip was added between two addScene calls and before any view existed.
        later.addScene(sceneOf(Fixtures.png(dir, "m2.png", 16, 9)));
        VirtualVideoView view2 = new VirtualVideoView(context);
        later.build(view2);
        assertTrue(nodes(view2).contains(before.getInsertAtImp()));
    }

    /**
     * Builds a scene from a single file path.
     */
    private Scene sceneOf(String path) throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(path);
        return scene;
    }

    @Test
    public void movingAPipPutsItBeforeItsTarget() {
        VirtualVideo video = new VirtualVideo();
        EditorBridge.EditorContext editorContext = new EditorBridge.EditorContext(video, new ArrayList<Scene>(),
                new BackgroundConfig());
        PipStore store = new PipStore(editorContext, new PipMediaBuildHelper(editorContext));
        PipBuilder pips = new PipBuilder(store, video);
        pips.setView(new VirtualVideoView(context));
        CaptionLiteObject a = new CaptionLiteObject("A"), b = new CaptionLiteObject("B"), c = new CaptionLiteObject("C");
        assertTrue(pips.addPip(a, null, true));
        assertTrue(pips.addPip(b, null, true));
        assertTrue(pips.addPip(c, null, true));
        // Adding the same caption again is refused.
        assertFalse(pips.addPip(a, null, true));
        // Moving a before c reorders the store to b, a, c, and the labels follow the same order in
        // the graph.
        assertTrue(pips.updatePipInsertAt(a, c, true));
        assertEquals(Arrays.asList(b, a, c), store.getPips());
        List<M> nodes = video.getEditor().getNodes();
        assertTrue(nodes.indexOf(b.getLabel()) < nodes.indexOf(a.getLabel()));
        assertTrue(nodes.indexOf(a.getLabel()) < nodes.indexOf(c.getLabel()));
        // Moving a pip before itself is refused.
        assertFalse(pips.updatePipInsertAt(a, a, true));
        // a pip added before another takes its place in the list and in the graph
        CaptionLiteObject d = new CaptionLiteObject("D");
        assertTrue(pips.addPip(d, b, true));
        assertEquals(Arrays.asList(d, b, a, c), store.getPips());
        // Node d sits directly before b's label in the graph.
        assertEquals(video.getEditor().getNodes().indexOf(b.getLabel()) - 1, video.getEditor().getNodes().indexOf(d.getLabel()));
    }

    @Test
    public void exportLeavesThePreviewAtItsOwnSize() throws Exception {
        VirtualVideoView view = new VirtualVideoView(context);
        VirtualVideo video = built(view);
        MediaObject pip = new MediaObject(Fixtures.png(dir, "pip2.png", 100, 100));
        pip.setShowRectF(new RectF(0.5f, 0.5f, 1, 1));
        video.addPIPMediaObject(pip);
        // The export asks for 640x360 while the preview is 1080x608.
        video.export(context, new File(dir, "out/pip.mp4").getPath(), new com.alvaza.models.VideoConfig().setVideoSize(640, 360),
                new ExportTest.Recorder());
        shadowOf(Looper.getMainLooper()).idle();
        video.updateScene(null);
        // After the export and updateScene(null), the pip's rectangle is still in 1080x608 preview
        // coordinates.
        assertEquals(new Rect(540, 304, 1080, 608), ((VisualM) pip.getInsertAtImp()).getShowRectangle());
    }
}
