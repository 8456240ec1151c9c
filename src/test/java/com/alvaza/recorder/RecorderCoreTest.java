/*
 * Robolectric tests of RecorderCore's static API as the camera screen uses it. Prepare attaches a
 * view and reports the licence result, then the camera. Other tests cover camera switching, beauty
 * and overlay registration, and recording segments timed with the looper's simulated clock. They
 * also check speed scaling, the error codes for a bad start, and orientation held for a whole
 * recording. The callback stores each event as a string, and lastStatus keeps the latest recorded
 * time. The config is set before each test, and tearDown calls onDestory so no recorder state
 * carries into the next test.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's recorder calls, through the camera and recorder stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderCoreTest {
    private Application app;
    private FrameLayout parent;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback adds "name code"; onPrepared and onRecordEnd also add the message.
     * onGetRecordStatus keeps only its first argument.
     */
    private final IRecorderCallBackShot callback = new IRecorderCallBackShot() {
        public void onPermissionFailed(int p, String s) { events.add("permission " + p); }
        public void onScreenShot(int r, String s) { events.add("shot " + r); }
        public void onRecordFailed(int r, String s) { events.add("failed " + r); }
        public void onRecordEnd(int r, String s) { events.add("end " + r + " " + s); }
        public void onRecordBegin(int r, String s) { events.add("begin " + r); }
        public void onCamera(int r, String s) { events.add("camera " + r); }
        public void onPrepared(int r, String s) { events.add("prepared " + r + " " + s); }
        public void onGetRecordStatus(int d, int f, int t) { lastStatus = d; }
    };
    private int lastStatus = -1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        parent = new FrameLayout(app);
        // The config is static and shared, so it is set again before every test.
        RecorderCore.setRecorderConfig(new RecorderConfig().setVideoSize(720, 1280).setVideoFrameRate(25));
    }

    @After
    public void tearDown() {
        // The before-prepare check in startIsRefusedBeforePrepareAndWhileRecording depends on this
        // release. The idle runs any cleanup it posts.
        RecorderCore.onDestory();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper's clock forward, running the tasks that fall due, which is how recording
     * time passes.
     */
    private void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void prepare(String... permissions) {
        // Permissions are granted before prepare, because prepare checks them when it opens the
        // camera.
        shadowOf(app).grantPermissions(permissions);
        RecorderCore.prepare(parent, callback);
        idle();
    }

    /** Prepared, then the prepared answer a valid licence would give. */
    private void prepareLicensed(String... permissions) {
        prepare(permissions);
        // Code 1 marks the recorder as prepared, which startRecord needs; otherwise it throws -6.
        RecorderManager.getInstance().dispatchPrepared(1, "licensed", null);
        idle();
    }

    @Test
    public void prepareReportsTheRefusedLicenceThenTheCamera() {
        prepare(Manifest.permission.CAMERA);
        assertEquals(1, parent.getChildCount());
        // The refused licence (-401) is reported first, then the camera opening with code 1.
        assertEquals("prepared -401 Auth failed", events.get(0));
        assertEquals("camera 1", events.get(1));
        assertFalse(RecorderManager.checkLicense());
        assertFalse(RecorderManager.getInstance().isPrepared());
    }

    @Test
    public void cameraSwitchBeautyAndOverlay() {
        prepare(Manifest.permission.CAMERA);
        boolean front = RecorderCore.isFaceFront();
        assertTrue(RecorderCore.switchCamera());
        idle();
        assertEquals(!front, RecorderCore.isFaceFront());
        assertEquals("camera 1", events.get(events.size() - 1));
        RecorderCore.enableBeauty(new VisualFilterConfig.SkinBeauty().setBeauty(0.5f));
        assertTrue(RecorderCore.isBeautyEnabled());
        RecorderCore.enableBeauty(null);
        assertFalse(RecorderCore.isBeautyEnabled());
        RecorderCore.registerOSD((frame, timestamp, arg) -> 0);
        assertTrue(RecorderCore.isRegistedOsd());
        RecorderCore.registerOSD(null);
        assertFalse(RecorderCore.isRegistedOsd());
    }

    @Test
    public void withoutCameraPermissionTheCameraFails() {
        prepare();
        assertEquals("camera -2", events.get(0));
        // With no permissions only the camera failure (-2) is reported; no prepared event arrives.
        assertEquals(1, events.size());
    }

    @Test
    public void recordingWritesTheSegmentWhenStopped() throws Exception {
        prepareLicensed(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File out = new File(app.getCacheDir(), "seg1.mp4");
        RecorderCore.startRecord(out.getPath(), null, 1.0);
        idle();
        assertTrue(events.contains("begin 1"));
        assertTrue(RecorderCore.isRecording());
        advance(2000);
        // The status is reported at intervals, so after 2000 ms the last value is within 100 ms
        // below 2000.
        assertTrue(lastStatus >= 1900 && lastStatus <= 2000);
        RecorderCore.stopRecord();
        // A second stop is ignored; only one end event is asserted below.
        RecorderCore.stopRecord();
        idle();
        assertFalse(RecorderCore.isRecording());
        assertEquals(1, events.stream().filter(e -> e.startsWith("end")).count());
        assertTrue(events.contains("end 1 " + out.getPath()));
        MediaProbe.Info info = MediaProbe.probe(out.getPath());
        assertNotNull(info);
        assertEquals(2000, info.durationMs);
        assertEquals(720, info.width);
        assertEquals(1280, info.height);
        assertTrue(info.hasAudio);
        // The running total equals the segment's 2000 ms at speed 1.
        assertEquals(2000, RecorderManager.getInstance().getRecordTimeMs());
    }

    @Test
    public void speedShortensTheSegmentAndSegmentsAddUp() throws Exception {
        prepareLicensed(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File first = new File(app.getCacheDir(), "fast.mp4");
        // At speed 2, 2000 ms of recording gives a 1000 ms file.
        RecorderCore.startRecord(first.getPath(), null, 2.0);
        advance(2000);
        RecorderCore.stopRecord();
        idle();
        assertEquals(1000, MediaProbe.probe(first.getPath()).durationMs);
        File second = new File(app.getCacheDir(), "slow.mp4");
        // At speed 0.5, 500 ms of recording also gives 1000 ms, and the total adds up to 2000 ms
        // of file time.
        RecorderCore.startRecord(second.getPath(), null, 0.5);
        advance(500);
        RecorderCore.stopRecord();
        idle();
        assertEquals(1000, MediaProbe.probe(second.getPath()).durationMs);
        assertEquals(2000, RecorderManager.getInstance().getRecordTimeMs());
        // the screen deletes the last segment and sets the kept total
        RecorderCore.setRecordTime(1000);
        assertEquals(1000, RecorderManager.getInstance().getRecordTimeMs());
    }

    @Test
    public void startIsRefusedBeforePrepareAndWhileRecording() throws Exception {
        try {
            RecorderCore.startRecord(new File(app.getCacheDir(), "x.mp4").getPath(), null, 1);
            fail();
        } catch (RecorderException e) {
            // -6 is the code for a start before prepare.
            assertEquals(-6, e.getCode());
        }
        prepareLicensed(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RecorderCore.startRecord(new File(app.getCacheDir(), "a.mp4").getPath(), null, 1);
        try {
            RecorderCore.startRecord(new File(app.getCacheDir(), "b.mp4").getPath(), null, 1);
            fail();
        } catch (RecorderException e) {
            // -4 is the code for a start while recording, and the refused file is never created.
            assertEquals(-4, e.getCode());
        }
        assertFalse(new File(app.getCacheDir(), "b.mp4").exists());
    }

    @Test
    public void withoutMicrophoneTheSegmentFailsWithMinus3() throws Exception {
        prepareLicensed(Manifest.permission.CAMERA);
        File out = new File(app.getCacheDir(), "mute.mp4");
        RecorderCore.startRecord(out.getPath(), null, 1);
        idle();
        // Without RECORD_AUDIO the segment fails with -3, recording stops and no file is left.
        assertTrue(events.contains("failed -3"));
        assertFalse(RecorderCore.isRecording());
        assertFalse(out.exists());
    }

    @Test
    public void orientationIsKeptWhileRecording() throws Exception {
        prepareLicensed(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The orientation at start is the one kept: the change to 0 during recording does not
        // affect the file, which records rotation=270.
        RecorderCore.setOrientation(90);
        File out = new File(app.getCacheDir(), "turned.mp4");
        RecorderCore.startRecord(out.getPath(), null, 1);
        RecorderCore.setOrientation(0);
        advance(100);
        RecorderCore.stopRecord();
        idle();
        assertTrue(MediaProbe.probe(out.getPath()).comment.contains("rotation=270"));
    }
}
