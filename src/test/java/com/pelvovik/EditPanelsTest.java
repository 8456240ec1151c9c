/*
 * Exercises the editor panels hosted by the book editor, opened from a downloaded template through
 * openBook. The music tests feed the device's media store with a MatrixCursor and pass album and
 * extraction results back by hand. The speech test counts files in the temp folder to see when
 * speech is made or reused. The camera test builds the live listener directly and pushes a
 * synthetic NV21 preview frame through the shadow camera. It then redraws until both a face and a
 * mask come back.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PointF;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.models.ExtraDrawFrame;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.demo.live.listener.CameraMediaListener;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.listener.OnEngineFaceListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The editor's part-B panels as the book editor hosts them. */
public class EditPanelsTest extends EditorTest {

    /**
     * Waits for the music panel to close, then reads the name shown on the chosen-music row.
     */
    private static String musicShown(BookVideoActivity book) {
        waitFor(() -> !book.findViewById(R.id.musicfragment).isShown());
        return ((TextView) shown(book, R.id.tv_music_path)).getText().toString();
    }

    /** 本地音乐 lists the device's songs; 提取音乐 takes the sound of a picked video. */
    @Test
    public void addsLocalMusicAndTheSoundOfAVideo() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        String song = new File(app.getExternalFilesDir(null), "song.m4a").getPath();
        MediaProbe.write(song, 8000, 0, 0, true, null);
        // Rows carry only title, path and duration; the listing is expected to read just these
        // columns.
        MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION});
        songs.addRow(new Object[]{"我的歌", song, 8000L});
        // Every media-store query answers with this one song, whatever its address.
        deviceMedia(u -> songs);

        book.findViewById(R.id.rl_music_bg).performClick();
        settle();
        shown(book, R.id.tv_add_music).performClick();
        settle();
        shown(book, R.id.tv_local_music).performClick();
        clickItem(list(book, R.id.rv_local_music), 0);
        assertEquals("我的歌", musicShown(book));

        shown(book, R.id.tv_close_path).performClick();
        settle();
        shown(book, R.id.tv_add_music).performClick();
        settle();
        shown(book, R.id.tv_local_music).performClick();
        settle();
        // Extraction first asks the album for a video, then starts ExtractAudioActivity for a
        // result. Each step's intent is taken from the shadow and answered by hand.
        shown(book, R.id.tv_extract).performClick();
        String video = new File(app.getExternalFilesDir(null), "v.mp4").getPath();
        MediaProbe.write(video, 4000, 640, 360, true, null);
        Intent album = shadowOf(book).getNextStartedActivityForResult().intent;
        shadowOf(book).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(List.of(video))));
        Intent extractIntent = shadowOf(book).getNextStartedActivityForResult().intent;
        ExtractAudioActivity extract = Robolectric.buildActivity(ExtractAudioActivity.class, extractIntent).setup().get();
        extract.findViewById(R.id.tv_sure).performClick();
        waitFor(extract::isFinishing);
        shadowOf(book).receiveResult(extractIntent, Activity.RESULT_OK, shadowOf(extract).getResultIntent());
        // The name shown is the extracted file's name, not the video's.
        assertEquals(new File(shadowOf(extract).getResultIntent().getStringExtra("album_result")).getName(), musicShown(book));
    }

    /**
     * Speech is made once for a text and voice: picking a voice again plays the kept file; a
     * changed text is spoken anew.
     */
    @Test
    public void speechIsKeptPerTextAndVoice() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        File temp = new File(com.pelvovik.utils.PathUtils.getTempFileNameForSdcard("x", "y")).getParentFile();
        // Sets the text of the first word entry before opening text to speech.
        book.getParamHandler().getWordNewList().get(0).setText("今天天气很好");
        book.findViewById(R.id.ll_txt_to_voice).performClick();
        // Baseline count of files in the temp folder; each new speech adds exactly one.
        int made = temp.list().length;
        clickItem(list(book, R.id.rvData), 0);
        waitFor(() -> temp.list().length == made + 1);
        clickItem(list(book, R.id.rvData), 1);
        waitFor(() -> temp.list().length == made + 2);
        // Picking voice 0 again must reuse its file: after settling, the count stays at made + 2.
        clickItem(list(book, R.id.rvData), 0);
        settle();
        assertEquals(made + 2, temp.list().length);

        shown(book, R.id.img_close).performClick();
        settle();
        // A changed text with voice 1 is spoken anew, even though that voice was used before.
        book.getParamHandler().getWordNewList().get(0).setText("我们去公园");
        book.findViewById(R.id.ll_txt_to_voice).performClick();
        clickItem(list(book, R.id.rvData), 1);
        waitFor(() -> temp.list().length == made + 3);
    }

    /**
     * The live camera hook (what the recorder calls with each frame; its stand-in draws none):
     * with beauty on it finds the face in the camera's frames (mirrored for the front camera), with
     * portrait segmentation on it draws the frame over the person's mask.
     */
    @Test
    public void theLiveCameraHookFindsTheFaceAndThePerson() throws Exception {
        startApp();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 reports the front camera, so found face points are mirrored horizontally.
        ShadowCamera.addCameraInfo(0, front);
        // Array holder so the anonymous listener can hand the points back; the first onSuccess
        // sets it.
        PointF[][] face = {null};
        CameraMediaListener live = new CameraMediaListener(new OnEngineFaceListener() {
            @Override
            public void onSuccess(PointF[] facePoints, PointF[] eyePoints, float scale) {
                face[0] = facePoints;
            }

            @Override
            public void onFail(String error) {
            }
        });
        live.onBeauty(true);
        live.onSegment(true);
        ExtraDrawFrame frame = new ExtraDrawFrame();
        frame.width = 64;
        frame.height = 48;
        // Sixteen floats give a 4x4 transform, zero-filled here.
        frame.transforms = new float[16];
        live.onDrawFrame(frame, 0, null);

        // The preview camera is read by reflection from the listener's helper, as opened by the
        // first draw.
        Camera camera = (Camera) field(field(live, "mCameraHelper"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 has a full-size luma plane followed by interleaved chroma at half resolution. That
        // is w*h*3/2 bytes: for 640x480, 460800.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 16);
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // Paints a patch from a quarter to a half of each dimension. It has luma 180 and chroma
        // pairs 150/100 on a uniform 16/128 background. x & ~1 picks the pair's even column and y
        // / 2 its chroma row.
        for (int y = h / 4; y < h / 2; y++) {
            for (int x = w / 4; x < w / 2; x++) {
                nv21[y * w + x] = (byte) 180;
                nv21[w * h + y / 2 * w + (x & ~1)] = (byte) 150;
                nv21[w * h + y / 2 * w + (x & ~1) + 1] = (byte) 100;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // Each poll draws another frame so results from the background work can reach the frame
        // and the listener.
        waitFor(() -> {
            live.onDrawFrame(frame, 1, null);
            return face[0] != null && frame.getLastMask() != null;
        });
        // The patch's top-left corner is at (0.25, 0.25); mirroring for the front camera gives x =
        // 1 − 0.25 = 0.75.
        assertEquals(0.75f, face[0][0].x, 0.01f);
        assertEquals(0.25f, face[0][0].y, 0.01f);
        // The patch centre, at 3/8 of each dimension, is in the mask, and the top-left pixel is
        // not.
        assertEquals((byte) 255, frame.getLastMask().mask.get(h * 3 / 8 * w + w * 3 / 8));
        assertEquals(0, frame.getLastMask().mask.get(0));
    }

    /**
     * getDeclaredField looks only at the owner's own class, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
