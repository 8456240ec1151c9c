/*
 * Tests that model objects keep their settings across a Parcel round trip and that trim, speed and
 * timeline ranges give the expected durations. One test checks licence initialisation against a
 * refusing server. A LabelObject and an ImageObject are each written to a Parcel, read back
 * through CREATOR, and then changed to show that the copy still works. The duration test also
 * checks that a text file is refused as media, and that a missing music path is refused by
 * addMusic.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationType;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void labelAndImageSurviveParcelling() {
        LabelObject label = new LabelObject();
        LabelObject.ShadowTextStyle shadow = new LabelObject.ShadowTextStyle(0xff000000);
        shadow.diffConfig = new LabelObject.DiffStyle("d", 0.1f, 0.2f, 0xff112233, 1.5f);
        shadow.addShadowLayer(2, 1, 1, new LabelObject.TextStyle(0xffffffff));
        label.setText("Hello").setLineHeight(48).setShadow(shadow).setBold(true);
        // Layout is done for a 1280x720 frame before reading. getText then gives back the line
        // height set above, 48.
        label.updateLayout(1280, 720, null);
        assertEquals(48f, label.getText(), 0);

        Parcel parcel = Parcel.obtain();
        label.writeToParcel(parcel, 0);
        // The position is rewound to 0, because the Parcel is read from its current position,
        // which is at the end after writing.
        parcel.setDataPosition(0);
        LabelObject copy = LabelObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(48f, copy.getText(), 0);
        assertTrue(copy.hasFlag(8L));
        // The copy stays editable: a new line height shows up after the next updateLayout.
        copy.setLineHeight(30);
        copy.updateLayout(1280, 720, null);
        assertEquals(30f, copy.getText(), 0);

        ImageObject image = new ImageObject("/sdcard/a.png", 0, 400, 200);
        // setScale reports whether it accepted the value; 1.5 is kept and 200 is refused, leaving
        // the scale at 1.5.
        assertTrue(image.setScale(1.5f));
        assertFalse(image.setScale(200));
        image.setAnimationType(AnimationType.ZOOM_IN);
        image.setFitMode(1);
        // With fit mode 1 in a 400x400 frame, the 400x200 image keeps its full width. The 200 px
        // of spare height is split evenly, so it spans from y 100 to y 300.
        image.updateLayout(400, 400, null);
        parcel = Parcel.obtain();
        image.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ImageObject imageCopy = ImageObject.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1.5f, imageCopy.getScale(), 0);
        assertEquals("/sdcard/a.png", imageCopy.getPath());
        assertEquals(400, imageCopy.getWidth());
        // fitted inside a square: full width, centred height
        assertEquals(new Rect(0, 100, 400, 300), imageCopy.getShowRectangle());
        assertEquals(AnimationType.ZOOM_IN, imageCopy.getAnimationType());
        // Setting a colour replaces the picture: the path becomes null and the width becomes 1.
        imageCopy.setColor(0xff00ff00);
        assertNull(imageCopy.getPath());
        assertEquals(1, imageCopy.getWidth());
    }

    @Test
    public void licenceServerRefusesEveryKey() {
        // The key is refused, so checkAppKey fails, but initialisation of the core still
        // completes.
        AlvaZa.initialize(context, context.getCacheDir().getPath() + "/ve", "some-key", "secret", "licence", false);
        assertFalse(AlvaZa.checkAppKey(context));
        assertTrue(CoreHelper.isInitialized());
    }

    @Test
    public void trimAndSpeedGiveTheLength() throws Exception {
        MediaObject video = new MediaObject(Fixtures.mp4(context.getCacheDir(), "t.mp4", 10000, 640, 360, false));
        assertEquals(MediaType.MEDIA_VIDEO_TYPE, video.getMediaType());
        // The 10000 ms header gives 10 s.
        assertEquals(10f, video.getDuration(), 0.001f);
        video.setTimeRange(2, 6);
        video.setSpeed(2);
        // The range 2–6 s is 4 s of source, and at speed 2 that plays in 2 s.
        assertEquals(4f, video.getDurationNoneSpeed(), 0.001f);
        assertEquals(2f, video.getDuration(), 0.001f);
        // A timeline range of 1–4 s sets the length to 3 s, whatever the trim and speed.
        video.setTimelineRange(1, 4);
        assertEquals(3f, video.getDuration(), 0.001f);
        MediaObject image = new MediaObject(Fixtures.png(context.getCacheDir(), "t.png", 8, 8));
        // An image has the default duration until setIntrinsicDuration replaces it.
        assertEquals(MediaObject.DEFAULT_IMAGE_DURATION, image.getDuration(), 0);
        image.setIntrinsicDuration(5);
        assertEquals(5f, image.getDuration(), 0);
        try {
            new MediaObject(Fixtures.text(context.getCacheDir(), "n.txt", "not media"));
            throw new AssertionError("accepted a text file");
        } catch (InvalidArgumentException expected) {
            // refused
        }
        Music music = VirtualVideo.createMusic(Fixtures.mp4(context.getCacheDir(), "s.m4a", 8000, 0, 0, true));
        music.setTimeRange(1, 20);
        // The 8 s file cuts the 1–20 s range off at its end, leaving 7 s.
        assertEquals(7f, music.getDuration(), 0.001f);
        music.setSpeed(0.5f, true);
        // Speed 0.5 doubles the 7 s to 14 s.
        assertEquals(14f, music.getDuration(), 0.001f);
        music.setTimelineRange(2, 0);
        // With an end of 0, the timeline end is the start plus the length: 2 + 14 = 16.
        assertEquals(16f, music.getTimelineEnd(), 0.001f);
        try {
            // createMusic accepts the missing path; addMusic is where it is refused.
            new VirtualVideo().addMusic(VirtualVideo.createMusic("/no/such.mp3"));
            throw new AssertionError("accepted a missing music");
        } catch (InvalidArgumentException expected) {
            // refused
        }
    }
}
