/*
 * Opens the camera screen under Robolectric and drives it the way a user would. begin grants
 * permissions, gives the external files folder a disk size, calls SdkEntry.record and captures the
 * intent it starts. open then builds RecorderActivity from that intent and hands it the recorder's
 * prepared answer. The tests tap, click and slide, then read the results from CameraViewModel,
 * from RecorderCore's static state and from the activity's result intent. begin must run before
 * open, and configuration set between the two is what the screen reads when it opens. After the
 * screen is covered and comes back, the tests give the prepared answer again before recording.
 */
package com.dalrivio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.alvaza.models.VisualFilterConfig;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import android.widget.SeekBar;
import android.widget.ListView;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.VirtualVideo;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

/**
 * The camera screen as the beauty camera of the tools tab opens it (behind the licence check:
 * the screen is launched with the intent camera SdkEntry.record starts, and the recorder's
 * prepared answer is given as a valid licence would give it).
 */
public class CameraTest extends AppTest {
    /**
     * Set by open, or by a test that builds the activity itself, so that test can drive the
     * lifecycle through pause, stop, restart, resume or destroy.
     */
    protected ActivityController<RecorderActivity> controller;
    protected RecorderActivity camera;

    /**
     * RecorderCore is reached only through static calls, so its state outlives any one activity;
     * it is closed after every test, whether the test passed or failed.
     */
    @After
    public void closeCamera() {
        RecorderCore.onDestory();
    }

    /** The intent camera SdkEntry.record starts from the app's main screen, permissions granted. */
    protected Intent begin(String... permissions) {
        MainActivity main = startApp();
        shadowOf(app).grantPermissions(permissions);
        // Registers 100,000 blocks for the external files folder, 50,000 of them free and
        // available, so free-space queries on that folder get a real answer.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100_000, 50_000, 50_000);
        // Robolectric does not launch the activity; it only records the start, which
        // getNextStartedActivity then hands back.
        SdkEntry.record(main, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The camera screen from the app's start, recorder prepared. */
    protected RecorderActivity openCamera(String... permissions) {
        return open(begin(permissions));
    }

    protected RecorderActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order.
        controller = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        camera = controller.get();
        settle();
        // Without this answer the screen acts as in aRefusedLicenceNeitherRecordsNorTakesPhotos,
        // where taps neither record nor take a photo; settle runs once before it and once after,
        // so the callback finds the screen ready and its effects are done.
        RecorderManager.getInstance().dispatchPrepared(1, "licensed", null);
        settle();
        return camera;
    }

    protected CameraViewModel model() {
        // ViewModelProvider bound to the activity returns the instance already held in the
        // activity's store, so the tests read the same LiveData the screen writes.
        return new ViewModelProvider(camera).get(CameraViewModel.class);
    }

    protected void tapRecord() {
        View button = camera.findViewById(R.id.btnRecorder);
        // A press and release at (10,10) with the same event time, so the clock does not move;
        // idling the main looper runs whatever the touch posted. The first tap starts a recording
        // and the next one stops it.
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Records one segment of about ms. */
    protected void record(int ms) {
        // Moves the simulated clock one second before the first tap, as every recording test does;
        // the idleFor between the two taps sets the length, so record(2000) gives a segment of
        // about 2 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tapRecord();
        assertTrue(RecorderCore.isRecording());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        tapRecord();
        // For a second segment the list is already non-empty, so in practice only the end of
        // recording is awaited.
        waitFor(() -> !RecorderCore.isRecording() && model().getRecordVideoList().getValue().size() > 0);
    }

    protected void click(int id) {
        camera.findViewById(id).performClick();
        settle();
    }

    @Test
    public void theToolsTabsBeautyCameraStaysBehindTheLicence() {
        MainActivity main = startApp();
        main.veInstance.videoCamera();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The tools tab's camera entry may start nothing or another screen, but never
        // RecorderActivity directly.
        assertTrue(next == null || !RecorderActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void opensFromTheAppAndShowsThePreviewAndMenu() {
        openCamera(Manifest.permission.CAMERA);
        View parent = camera.findViewById(R.id.cameraParentLayout);
        // The preview is added to cameraParentLayout only once the camera permission is granted:
        // one child here, none in the denied test.
        assertEquals(1, ((android.view.ViewGroup) parent).getChildCount());
        assertTrue(camera.findViewById(R.id.btnRecorder).isShown());
        text(camera.getWindow().getDecorView(), "录像");
    }

    @Test
    public void recordsTwoSegmentsAndReturnsThemMerged() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        record(2000);
        record(1500);
        // The segments are summed before completion so the merged file's length can be compared
        // with them. Two segments of 2000 ms and 1500 ms give about 3.5 s, hence the check for
        // more than 3.4.
        float total = 0;
        for (com.alvaza.models.MediaObject segment : model().getRecordVideoList().getValue()) {
            total += segment.getDuration();
        }
        assertEquals(2, model().getRecordVideoList().getValue().size());
        click(R.id.ivComplete);
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("intent_key_video_path");
        assertNotNull(path);
        float seconds = VirtualVideo.getMediaInfo(path, null);
        assertEquals(total, seconds, 0.1f);
        assertTrue(total > 3.4f);
    }

    @Test
    public void recordsAgainAfterItsScreenWasCovered() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Covers and uncovers the screen. The prepared answer is given again, as on the first
        // opening, before the next recording.
        controller.pause().stop().restart().resume();
        settle();
        RecorderManager.getInstance().dispatchPrepared(1, "licensed", null);
        record(1000);
        assertEquals(1, model().getRecordVideoList().getValue().size());
    }

    @Test
    public void takesAPhoto() {
        openCamera(Manifest.permission.CAMERA);
        // The label switches the screen to photo mode; in that mode the record button takes the
        // picture.
        text(camera.getWindow().getDecorView(), "拍照").performClick();
        settle();
        tapRecord();
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String picture = shadowOf(camera).getResultIntent().getStringExtra("intent_key_picture_path");
        assertTrue(com.alvaza.base.lib.utils.FileUtils.isExist(camera, picture));
        // into the gallery as a picture
        assertTrue(picture, picture.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void aRefusedLicenceNeitherRecordsNorTakesPhotos() {
        // Built by hand rather than through open, so the prepared answer never arrives; this is
        // how the test presents a refused licence.
        controller = Robolectric.buildActivity(RecorderActivity.class,
                begin(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)).setup();
        camera = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tapRecord();
        assertFalse(RecorderCore.isRecording());
        text(camera.getWindow().getDecorView(), "拍照").performClick();
        settle();
        tapRecord();
        settle();
        assertFalse(camera.isFinishing());
    }

    @Test
    public void deletingTheLastSegmentCountsAgainstTheMinimum() {
        Intent intent = begin(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Set between begin and open so the screen reads a 3 s minimum when it opens. Two 2 s
        // segments give 4 s; deleting the last leaves 2 s, which is under 3, so completion is
        // refused with a toast.
        SdkEntry.getSdkService().getCameraConfig().videoMinTime = 3;
        open(intent);
        record(2000);
        record(2000);
        String last = model().getRecordVideoList().getValue().get(1).getMediaPath();
        click(R.id.ivDelete);
        assertEquals(1, model().getRecordVideoList().getValue().size());
        assertFalse(new File(last).exists());
        click(R.id.ivComplete);
        assertFalse(camera.isFinishing());
        assertEquals("拍摄时长不能少于3秒", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTakeStopsAtTheMaximumAndIsReturned() {
        Intent intent = begin(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Only one tap is made: the take must stop by itself at 3000 ms and the screen must finish
        // with the video, whose length is 3 s within 0.2 s.
        com.dalrivio.camera.ui.AppConfiguration.setRecordMaxDurationMs(3000);
        open(intent);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tapRecord();
        waitFor(camera::isFinishing);
        String path = shadowOf(camera).getResultIntent().getStringExtra("intent_key_video_path");
        assertEquals(3f, VirtualVideo.getMediaInfo(path, null), 0.2f);
    }

    @Test
    public void withoutTheCameraPermissionItAsksAndExplains() {
        // No permissions are granted, so the screen asks for the camera first; after a denial it
        // explains in a dialog and adds no preview.
        Intent intent = begin();
        controller = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        camera = controller.get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("相机"));
        assertEquals(0, ((android.view.ViewGroup) camera.findViewById(R.id.cameraParentLayout)).getChildCount());
    }

    @Test
    public void withoutTheMicrophoneNothingIsRecorded() {
        openCamera(Manifest.permission.CAMERA);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With only the camera granted, the record tap is what asks for the microphone; a denial
        // leaves nothing recording and shows a toast.
        tapRecord();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        settle();
        assertFalse(RecorderCore.isRecording());
        assertEquals("录音失败，请允许使用麦克风", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhileRecordingAsksFirst() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tapRecord();
        // Back during a take only shows the confirmation dialog; the screen finishes once the
        // positive button is pressed and the looper has run.
        camera.onBackPressed();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("正在拍摄，确定退出吗？", shadowOf(dialog).getMessage().toString());
        assertFalse(camera.isFinishing());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theAlbumButtonHandsBackToTheAlbum() {
        openCamera(Manifest.permission.CAMERA);
        click(R.id.linearAlbum);
        assertTrue(camera.isFinishing());
        // The album button finishes the screen with result code 10.
        assertEquals(10, shadowOf(camera).getResultCode());
    }

    private void startCountdown() {
        // Opens the countdown panel and starts it. Only idle() follows, not idleFor, so no time
        // passes and the count still shows "3".
        click(R.id.tvCountDown);
        camera.findViewById(R.id.btnDelayStart).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void countdownThenRecords() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        startCountdown();
        android.widget.TextView waiting = camera.findViewById(R.id.waiting_text);
        assertTrue(waiting.isShown());
        assertEquals("3", waiting.getText().toString());
        assertFalse(RecorderCore.isRecording());
        // 3500 ms covers the three-second count, after which the take has begun and the count is
        // hidden.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(RecorderCore.isRecording());
        assertFalse(waiting.isShown());
    }

    @Test
    public void aCountdownCoveredLetsTheNextOneRecord() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        startCountdown();
        // Covering the screen during a count must clear it, so the hidden waiting text is checked
        // and a fresh count then records normally.
        controller.pause().stop().restart().resume();
        settle();
        RecorderManager.getInstance().dispatchPrepared(1, "licensed", null);
        assertFalse(camera.findViewById(R.id.waiting_text).isShown());
        startCountdown();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(RecorderCore.isRecording());
    }

    @Test
    public void speedFlipFlashAndZoom() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(R.id.tvSpeed);
        // At this speed 2 s of recording is stored as a segment of about 1 s, half the time taken.
        // The segment is then deleted before flip, flash and zoom are checked.
        text(camera.getWindow().getDecorView(), "快").performClick();
        record(2000);
        assertEquals(1f, model().getRecordVideoList().getValue().get(0).getDuration(), 0.1f);
        click(R.id.ivDelete);
        boolean front = RecorderCore.isFaceFront();
        click(R.id.tvFlip);
        assertEquals(!front, RecorderCore.isFaceFront());
        click(R.id.tvFlashLamp);
        assertTrue(RecorderCore.getFlashMode());
        // One zoom click sets the model to 2 and the label to "2x".
        click(R.id.tvZoom);
        assertEquals(2f, model().getZoomValueLiveData().getValue(), 0f);
        assertEquals("2x", ((android.widget.TextView) camera.findViewById(R.id.tvZoomValue)).getText().toString());
    }

    private void pick(String label) {
        // Options live in a popup window, so the label is looked up in the latest popup the app
        // showed.
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        text(popup.getContentView(), label).performClick();
        settle();
    }

    @Test
    public void aspectAndWhiteBalanceFromTheirPopups() {
        openCamera(Manifest.permission.CAMERA);
        // The proportion button is reached only after opening the menu.
        click(R.id.menu_iv_open);
        click(R.id.tvProportion);
        pick("1:1");
        // "1:1" gives aspect type 1 and a preview ratio of 1.0, and the preview must still be a
        // single child of its parent.
        assertEquals(1, (int) model().getRecordAspType().getValue());
        com.alvaza.base.lib.ui.PreviewFrameLayout preview = camera.findViewById(R.id.cameraPreviewLayout);
        assertEquals(1.0, preview.getAspectRatio(), 0.001);
        assertEquals(1, ((android.view.ViewGroup) camera.findViewById(R.id.cameraParentLayout)).getChildCount());
        click(R.id.tvWhiteBalance);
        pick("日光");
        assertEquals("daylight", RecorderManager.getInstance().getConfig().getWhiteBalance());
    }

    @Test
    public void settingsChangeTheMaximumAndSize() {
        openCamera(Manifest.permission.CAMERA);
        click(R.id.tvSetting);
        com.dalrivio.camera.activity.RecorderConfigActivity settings =
                nextStarted(camera, com.dalrivio.camera.activity.RecorderConfigActivity.class);
        settings.findViewById(R.id.rbMax15).performClick();
        settings.findViewById(R.id.rbSize480).performClick();
        settings.findViewById(R.id.ivConfigBack).performClick();
        // The settings screen returns RESULT_CANCELED with no data, yet the 15 s maximum and 480
        // width must both take effect, so the camera does not depend on the result intent for
        // them.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(15000, ((com.dalrivio.camera.ui.RecorderProgressViewNew) camera.findViewById(R.id.btnRecorder)).getTotalTime());
        assertEquals(480, com.dalrivio.camera.ui.AppConfiguration.getRecorderSize(4).getWidth());
    }

    @Test
    public void theConfigStoreKeepsTheConfigsAcrossStarts() {
        startApp();
        com.dalrivio.camera.api.manager.CameraConfiguration config =
                new com.dalrivio.camera.api.manager.CameraConfiguration.Builder().get();
        config.videoMaxTime = 30;
        SdkEntry.getSdkService().initConfiguration(null, config);
        SdkEntry.initialize(app, "", app.getExternalFilesDir("ve").getPath());
        assertEquals(30, SdkEntry.getSdkService().getCameraConfig().videoMaxTime);
        SdkEntry.getSdkService().reset();
        SdkEntry.initialize(app, "", app.getExternalFilesDir("ve").getPath());
        assertEquals(0, SdkEntry.getSdkService().getCameraConfig().videoMaxTime);
    }

    private void slide(int id, int progress) {
        SeekBar bar = camera.findViewById(id);
        // setProgress from code reports fromUser as false to listeners, so the listener is called
        // by hand with true, followed by a stop-tracking call, as a drag would produce.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    /** Item at of the list, once the list has it. */
    private View item(int listId, int at) {
        // Waits until the adapter has more than `at` items and a view holder has been bound at
        // that position, so the returned itemView is never null.
        waitFor(() -> {
            RecyclerView list = camera.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > at
                    && list.findViewHolderForAdapterPosition(at) != null;
        });
        RecyclerView list = camera.findViewById(listId);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private void tapItem(int listId, int at) {
        item(listId, at).performClick();
        settle();
    }

    @Test
    public void beautyValuesReachTheRecorder() {
        openCamera(Manifest.permission.CAMERA);
        click(R.id.tvBeautify);
        // Progress 60 gives a beauty value of 0.6 and turns beauty on; progress 30 on face-thin
        // gives 0.3 in the filter's "faceThin" parameter.
        slide(R.id.sbBeauty, 60);
        assertEquals(0.6f, model().getLiveBeauty().getValue(), 0.001f);
        assertTrue(RecorderCore.isBeautyEnabled());
        slide(R.id.sbFaceThin, 30);
        VisualFilterConfig.FaceAdjustment face = RecorderCore.getPreview().getFilterFrame().getFilterConfig().faceAdjustment;
        assertEquals(0.3f, face.build().params.get("faceThin")[0], 0.001f);
        // The confirm button hides the function panel.
        click(R.id.ivBeautySure);
        assertEquals(View.GONE, camera.findViewById(R.id.functionFragment).getVisibility());
    }

    @Test
    public void aLookupFilterAndToneValues() {
        openCamera(Manifest.permission.CAMERA);
        click(R.id.tvFilter);
        // Picking item 1 sets a filter whose file must exist on disk; the tone tab then names its
        // slider.
        tapItem(R.id.rvFilter, 1);
        waitFor(() -> model().getFilterLiveData().getValue() != null);
        VisualFilterConfig filter = model().getFilterLiveData().getValue();
        assertTrue(new File(filter.getPath()).exists());
        click(R.id.rbFilterConfig);
        slide(R.id.sbTone, 75);
        assertEquals("亮度", ((TextView) camera.findViewById(R.id.tvToneName)).getText().toString());
    }

    /** 星光 from the particle panel, which is then closed. */
    private void pickParticle() {
        click(R.id.menu_iv_open);
        click(R.id.tvParticle);
        // Item 1 is picked, the catalogue label must be present in the list, and the panel is
        // closed only after the preview holds a particle.
        tapItem(R.id.rvParticle, 1);
        text(camera.findViewById(R.id.rvParticle), "星光");
        waitFor(() -> !RecorderCore.getPreview().getParticles().isEmpty());
        click(R.id.ivParticleSure);
    }

    @Test
    public void aParticleEffect() {
        openCamera(Manifest.permission.CAMERA);
        pickParticle();
        // the catalogue's 星光 stays on the recorder once the panel is closed
        assertEquals(0.3f, RecorderCore.getPreview().getParticles().get(0).getConfig().getLifeVar(), 0.001f);
    }

    private void openWithParticleAndThinFace() {
        openCamera(Manifest.permission.CAMERA);
        pickParticle();
        click(R.id.tvBeautify);
        slide(R.id.sbFaceThin, 30);
    }

    @Test
    public void particleAndFaceShapingStayAfterTheScreenWasCovered() {
        openWithParticleAndThinFace();
        // After the screen is covered and comes back, the preview must hold exactly one particle,
        // centred on its effect within 1 px, and the face-thin value must still be 0.3.
        controller.pause().stop().restart().resume();
        settle();
        RecorderManager.getInstance().dispatchPrepared(1, "licensed", null);
        settle();
        assertEquals(1, RecorderCore.getPreview().getParticles().size());
        com.alvaza.internal.editor.modal.ParticleEffect effect = RecorderCore.getPreview().getParticles().get(0).getEffect();
        assertEquals(effect.getWidth() / 2f, effect.getCenterPoint().x, 1);
        assertEquals(effect.getHeight() / 2f, effect.getCenterPoint().y, 1);
        VisualFilterConfig.FaceAdjustment face = RecorderCore.getPreview().getFilterFrame().getFilterConfig().faceAdjustment;
        assertEquals(0.3f, face.build().params.get("faceThin")[0], 0.001f);
    }

    @Test
    public void aCameraClosedThroughTheAlbumLeavesNoEffectsToTheNext() {
        openWithParticleAndThinFace();
        // The camera is left through the album and destroyed; a fresh screen opened from the app
        // must show no particles and no face adjustment.
        click(R.id.linearAlbum);
        controller.pause().stop().destroy();
        open(begin());
        assertTrue(RecorderCore.getPreview().getParticles().isEmpty());
        assertNull(RecorderCore.getPreview().getFilterFrame().getFilterConfig().faceAdjustment);
    }

    @Test
    public void onlineMusicIsRecordedWith() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(R.id.tv_music);
        // Category 0 is opened, then the test waits for exactly two songs and picks the first; its
        // title appears on the music button and the file is 12 s long.
        tapItem(R.id.rv_sort_sound, 0);
        waitFor(() -> {
            ListView list = camera.findViewById(R.id.expandable_mymusic);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = camera.findViewById(R.id.expandable_mymusic);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> model().getMusicMutableLiveData().getValue() != null);
        assertEquals("夏日晴空", ((TextView) camera.findViewById(R.id.tv_music)).getText().toString());
        assertEquals(12f, VirtualVideo.getMediaInfo(model().getMusicMutableLiveData().getValue().getMusicPath(), null), 0.1f);
        record(1500);
        assertEquals(1, model().getRecordVideoList().getValue().size());
        // Clearing the sound empties the model's music value.
        click(R.id.tvClearSound);
        assertNull(model().getMusicMutableLiveData().getValue());
    }

    @Test
    public void anAETemplateCapsTheRecording() {
        openCamera(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(R.id.ivRecorderTemplet);
        // The template sets an 8000 ms length and a music track. After its panel is closed, one
        // tap records until the template's 8 s, and the screen returns a video of that length
        // within 0.2 s.
        item(R.id.rvTemplate, 0).findViewById(R.id.ivItemImage2).performClick();
        waitFor(() -> model().getTemplateInfoMutableLiveData().getValue() != null);
        assertEquals(8000, model().getTemplateInfoMutableLiveData().getValue().getDurationMs());
        assertNotNull(model().getMusicMutableLiveData().getValue());
        click(R.id.btnTempClose);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        tapRecord();
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("intent_key_video_path");
        assertEquals(8f, VirtualVideo.getMediaInfo(path, null), 0.2f);
    }
}
