/*
 * Robolectric tests of how an AE template and user media become a BelveZaTrack. The first test
 * writes a template's JSON and images to the cache and registers it under an id. It then loads and
 * prepares a track from two media and checks the track's groups, sound, entries, served layers and
 * playback through a VirtualVideoView. The second checks layer classification by name and template
 * version. The third checks that a background layer named without a suffix still finds its image.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AELayerInfo;
import com.alvaza.models.internal.BelveZaInfoImpl;
import com.alvaza.models.internal.BelveZaTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import belveza.BelveZaTimelineBuilder;
import public_.MVProject;
import resource.ResourceRequest;
import result.FetchResult;

@RunWith(RobolectricTestRunner.class)
public class AeTemplateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Template files go under cache/ae; the third test uses ae2, so the tests share no files.
     */
    private final File dir = new File(context.getCacheDir(), "ae");

    /** 5 s at 30 fps: two replaceable layers (the first used twice) over a background image. */
    static final String TEMPLATE = "{\"v\":\"5.7.0\",\"fr\":30,\"ip\":0,\"op\":150,\"w\":720,\"h\":1280,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"image_1\",\"w\":720,\"h\":720,\"u\":\"images/\",\"p\":\"img_1.png\"},"
            + "{\"id\":\"image_2\",\"w\":720,\"h\":1280,\"u\":\"images/\",\"p\":\"bg.png\"}],"
            + "\"layers\":[{\"ty\":2,\"nm\":\"Replaceable_0.png\",\"refId\":\"image_0\",\"ip\":0,\"op\":60},"
            + "{\"ty\":2,\"nm\":\"Replaceable_1.png\",\"refId\":\"image_1\",\"ip\":60,\"op\":150},"
            + "{\"ty\":2,\"nm\":\"Replaceable_0.png\",\"refId\":\"image_0\",\"ip\":120,\"op\":150},"
            + "{\"ty\":4,\"nm\":\"shape\"},"
            + "{\"ty\":2,\"nm\":\"bg.png\",\"refId\":\"image_2\",\"ip\":0,\"op\":150}]}";

    @Test
    public void templateBecomesTrackAndBuilds() throws Exception {
        // Writes the template text to dir/data.json; the returned string is passed below as the
        // project's AE path.
        String json = Fixtures.text(dir, "data.json", TEMPLATE);
        Fixtures.png(dir, "images/bg.png", 72, 128);
        // Registers the project under id 7, which loadBelveZa looks up below; only bg.png is
        // listed as a template image, because the replaceable layers are fed by media.
        CoreHelper.registerMV(7, new MVProject(json, 30, Collections.singletonList(new File(dir, "images/bg.png").getPath())));
        // The video and the square image are the two media that fill the replaceable layers.
        MediaObject video = new MediaObject(Fixtures.mp4(dir, "v.mp4", 6000, 640, 360, true));
        MediaObject image = new MediaObject(Fixtures.png(dir, "p.png", 300, 300));
        image.changeFilterList(Collections.singletonList(new VisualFilterConfig(5)));
        Scene media = VirtualVideo.createScene();
        media.addMedia(video);
        media.addMedia(image);

        final BelveZaInfoImpl[] loaded = new BelveZaInfoImpl[1];
        BelveZaTimelineBuilder builder = new BelveZaTimelineBuilder();
        // loadBelveZa returns false and has already handed the parsed template to the callback,
        // which is why loaded[0] can be read on the next line.
        assertFalse(builder.loadBelveZa(context, 7, Arrays.asList(media), data -> loaded[0] = data));
        BelveZaInfoImpl info = loaded[0];
        // op 150 frames at fr 30 gives 150 / 30 = 5 s.
        assertEquals(5f, info.getDuration(), 0.001f);
        assertEquals(720, info.getWidth());
        // Three matches the three distinct image refIds among the five layers; the shape layer has
        // no refId.
        assertEquals(3, info.getLayers().size());
        info.setUseAllScene(true);

        BelveZaTrack track = new BelveZaTrack(info);
        // prepareTrack completes synchronously here, so the track is finished as soon as the call
        // returns.
        builder.prepareTrack(context, track, false, null);
        assertTrue(track.isFinished());
        // One group for each replaceable refId: image_0 and image_1.
        assertEquals(2, track.getGroups().size());
        MGroup first = track.getGroups().get(0), second = track.getGroups().get(1);
        assertEquals("image_0", first.getOwner());
        assertEquals(0, first.getStartTime());
        // image_0 is used in frames 0..60 and 120..150, so its group runs to 150 / 30 = 5 s, or
        // 5000 ms.
        assertEquals(5000, first.getEndTime());
        // The second group starts at image_1's ip of 60 frames, and 60 / 30 = 2 s, or 2000 ms.
        assertEquals(2000, second.getStartTime());
        assertEquals(5000, second.getEndTime());
        // a video feeds one picture: only its first use of the layer (0..2 s) plays, from trim 0
        assertEquals(1, first.getImageCount());
        assertEquals(2000, first.getChild(0).getEndTime());
        // The video supplies the track's only audio, which ends at the same 2000 ms.
        assertEquals(1, track.getAudios().size());
        AudioObject sound = track.getAudios().get(0);
        assertEquals(2000, sound.getEndTime());
        // One entry for each media, with the video first because it was added first.
        assertEquals(2, track.getEntries().size());
        assertEquals(video, track.getEntries().get(0).getMediaObject());

        // layers are served: the built group for a media layer, the template image from its folder
        assertTrue(track.getResourceHost().getProvider().fetch(ResourceRequest.of("image_1", "Replaceable_1.png"))
                instanceof FetchResult.GroupFetchResult);
        Object bg = track.getResourceHost().getProvider().fetch(ResourceRequest.of("image_2", "bg.png")).getValue();
        assertTrue(bg instanceof Bitmap);
        // An unknown refId yields null rather than an empty result.
        assertNull(track.getResourceHost().getProvider().fetch(ResourceRequest.of("image_9", "none.png")));
        // The canvas matches bg.png's size of 72 by 128.
        assertEquals(1, track.draw(new Canvas(Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888)), 1f));

        // a scene holding only the track plays the track
        Scene templated = VirtualVideo.createScene().addBelveZa(track);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(templated);
        VirtualVideoView view = new VirtualVideoView(context);
        // build posts work to the main looper; idling the looper runs that work, so the duration
        // and nodes can then be checked.
        virtualVideo.build(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5f, view.getDuration(), 0.001f);
        // Every group of the track must appear as a node in the built editor graph.
        assertTrue(view.getInternalView().getEditor().getNodes().containsAll(track.getGroups()));
        boolean hasSound = false;
        // The audio must be the same object, so identity is compared rather than equals.
        for (M node : view.getInternalView().getEditor().getNodes()) {
            hasSound |= node == sound;
        }
        assertTrue(hasSound);
    }

    @Test
    public void layersAreClassifiedByNameAndVersion() {
        // The four names cover the rules: a plain file name, a Replaceable prefix, a _FROMPIC
        // suffix and a name containing 背景.
        AELayerInfo plain = new AELayerInfo("photo.png", "a", 1), marked = new AELayerInfo("Replaceable1", "b", 1),
                fromPic = new AELayerInfo("x_FROMPIC", "c", 1), background = new AELayerInfo("my背景", "d", 1);
        for (AELayerInfo l : Arrays.asList(plain, marked, fromPic, background)) {
            // Each layer gets one timeline entry before it is classified.
            l.addTimeLine(new AELayerInfo.TimeLineImpl(0, 1, 1));
        }
        BelveZaInfoImpl v2 = new BelveZaInfoImpl(new com.alvaza.models.internal.AEData.Composition(new android.graphics.Rect(0, 0, 10, 10), 1000, 30));
        // With version 2, only marked names (Replaceable, _FROMPIC) become editable; the plain
        // name and the 背景 name do not.
        v2.classifyLayers(Arrays.asList(plain, marked, fromPic, background), 2);
        assertEquals(BelveZaInfo.LayerType.NONE_EDIT, plain.getLayerType());
        assertEquals(BelveZaInfo.LayerType.EDIT, marked.getLayerType());
        assertEquals(BelveZaInfo.LayerType.EDIT, fromPic.getLayerType());
        assertEquals(BelveZaInfo.LayerType.NONE_EDIT, background.getLayerType());
        for (AELayerInfo l : Arrays.asList(plain, marked, fromPic, background)) {
            // Reset to UNKNOWN so the second pass classifies from scratch instead of keeping the
            // version 2 results.
            l.setLayerType(BelveZaInfo.LayerType.UNKNOWN);
        }
        // Under version 1 the plain name becomes editable too, while the 背景 name stays
        // non-editable.
        v2.classifyLayers(Arrays.asList(plain, marked, fromPic, background), 1);
        assertEquals(BelveZaInfo.LayerType.EDIT, plain.getLayerType());
        assertEquals(BelveZaInfo.LayerType.NONE_EDIT, background.getLayerType());
        v2.splitLayers();
        // Three editable layers: every layer except the background one.
        assertEquals(3, v2.getEditableLayers().size());
        // A non-editable layer can still be found by its refId.
        assertEquals(background, v2.findLayerByRefId("d"));
    }

    @Test
    public void backgroundLayerNamedWithoutADotFindsItsImage() throws Exception {
        // A separate folder, so files left by the first test can't satisfy this one.
        File d = new File(context.getCacheDir(), "ae2");
        // Renames the background layer from bg.png to bg, so its image must be matched without the
        // suffix.
        String json = Fixtures.text(d, "data.json", TEMPLATE.replace("\"nm\":\"bg.png\"", "\"nm\":\"bg\""));
        String bg = Fixtures.png(d, "images/bg.png", 72, 128);
        CoreHelper.registerMV(8, new MVProject(json, 30, Collections.singletonList(bg)));
        Scene media = VirtualVideo.createScene();
        media.addMedia(new MediaObject(Fixtures.png(d, "p.png", 300, 300)));
        final BelveZaInfoImpl[] loaded = new BelveZaInfoImpl[1];
        BelveZaTimelineBuilder builder = new BelveZaTimelineBuilder();
        // The return value is not checked here; only the data passed to the callback matters.
        builder.loadBelveZa(context, 8, Arrays.asList(media), data -> loaded[0] = data);
        BelveZaTrack track = new BelveZaTrack(loaded[0]);
        builder.prepareTrack(context, track, false, null);
        assertTrue(track.isFinished());
        // The image entry's path is the registered bg.png file.
        assertEquals(bg, track.getImageEntries().get(0).getPath());
    }
}
