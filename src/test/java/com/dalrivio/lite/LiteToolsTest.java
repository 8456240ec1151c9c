/*
 * Runs each lite video tool from the app's start and checks what it exports. open hands
 * MainActivity the album's answer for a tool's request code and picks up the ToolActivity it
 * starts. option and seek set the tool up, and export answers the export prompt and returns the
 * "edit_result" path once the tool finishes. Outputs are checked with MediaProbe.probe: sizes,
 * durations, and a JSON timeline kept in its comment field, which nodes and collect search by
 * "kind". Inputs are made on the spot: videos with MediaProbe.write and pictures with ImageIO. A
 * few checks read private fields (mMedia, mVideo, VirtualVideo.watermark) by reflection.
 */
package com.dalrivio.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.MediaProbe;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.R;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.model.StickerInfo;
import com.ve.library.FunctionHandler;
import com.ve.library.VeInstance;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Each video tool from the app's start, behind the licence check: the album's answer for the
 * tool's request code reaches MainActivity, the tool opens, its setting is chosen, and the export
 * goes through the app's export prompt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiteToolsTest extends AppTest {

    /**
     * Writes a media file of ms milliseconds and w×h pixels into the cache folder; passing true
     * gives it a sound track, since the mute file below, written with false, has none.
     */
    private String video(String name, int ms, int w, int h) throws Exception {
        String path = new File(app.getCacheDir(), name).getPath();
        MediaProbe.write(path, ms, w, h, true, null);
        return path;
    }

    /**
     * A new TYPE_INT_RGB image is all zeros, so the picture is black.
     */
    private String picture(String name, int w, int h) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /**
     * Each call starts the app again, so a test can open several tools one after another. The
     * paths go into the "album_result" list, and onActivityResult is called directly, as the album
     * would answer.
     */
    private ToolActivity open(int requestCode, String... paths) {
        MainActivity main = startApp();
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) list.add(path);
        main.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", list));
        ToolActivity tool = nextStarted(main, ToolActivity.class);
        settle();
        return tool;
    }

    private static void option(ToolActivity tool, String label) {
        text(tool.findViewById(R.id.lite_options), label).performClick();
        settle();
    }

    private static void seek(ToolActivity tool, float seconds) {
        ((VirtualVideoView) tool.findViewById(R.id.lite_player)).seekTo(seconds);
        settle();
    }

    /** Export, answered in the prompt: a size ("480P"...), or "是"/"否"; returns the result. */
    private static String export(ToolActivity tool, String answer) {
        // An answer ending in "P" is a size label clicked inside the dialog's view. Any other
        // answer picks a button: "是" the positive one, anything else, "否" for example, the
        // negative one. The wait for finishing would never end on a cancelled prompt, so that case
        // is tested without this helper.
        tool.findViewById(R.id.lite_export).performClick();
        settle();
        if (answer.endsWith("P")) {
            text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer).performClick();
        } else {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton("是".equals(answer)
                    ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        waitFor(tool::isFinishing);
        return shadowOf(tool).getResultIntent().getStringExtra("edit_result");
    }

    private static List<JSONObject> nodes(String path, String kind) throws Exception {
        // The probe's comment holds the timeline as a JSON array; matches are returned in
        // pre-order, each node before its children, which is the order the tests index by get(0),
        // get(1) and so on.
        JSONArray all = new JSONArray(MediaProbe.probe(path).comment);
        List<JSONObject> list = new ArrayList<>();
        collect(all, kind, list);
        return list;
    }

    private static void collect(JSONArray array, String kind, List<JSONObject> out) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            JSONObject node = array.getJSONObject(i);
            // A node can match and still be searched, so nested nodes of the same kind are also
            // collected.
            if (kind.equals(node.getString("kind"))) out.add(node);
            if (node.has("children")) collect(node.getJSONArray("children"), kind, out);
        }
    }

    private static JSONObject filter(String path) throws Exception {
        // The first filter of the first video node; this throws if the export has no video node or
        // it has no filters.
        return nodes(path, "video").get(0).getJSONArray("filters").getJSONObject(0);
    }

    private static void pickSound(ToolActivity tool, String label, String sound) {
        option(tool, label);
        // The option starts a picker; the test answers it with a file Uri for the sound.
        Intent picker = shadowOf(tool).getNextStartedActivity();
        shadowOf(tool).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(sound))));
        settle();
    }

    @Test
    public void cropKeepsTheChosenAspect() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_CROP_REQUEST_CODE, video("a.mp4", 4000, 1280, 720));
        // "1:1" at 720P turns a 1280×720 source into 720×720.
        option(tool, "1:1");
        MediaProbe.Info out = MediaProbe.probe(export(tool, "720P"));
        assertEquals(720, out.width);
        assertEquals(720, out.height);
    }

    @Test
    public void transcodeTakesTheChosenLengthAndSize() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_TRANSCODING_REQUEST_CODE, video("a.mp4", 8000, 1280, 720));
        // 5 s is kept from 8 s. At 480P the height is 480 and the width keeps 16:9: 480·16/9 =
        // 853.3, which comes out as 854.
        option(tool, "5秒");
        MediaProbe.Info out = MediaProbe.probe(export(tool, "480P"));
        assertEquals(5000, out.durationMs);
        assertEquals(480, out.height);
        assertEquals(854, out.width);
    }

    @Test
    public void reversePlaysThePiecesFromTheEnd() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_REVERSE_REQUEST_CODE, video("a.mp4", 2000, 640, 360));
        // 2000 ms reversed comes out as four pieces of 500 ms in reverse order: the first plays
        // the source from 1500 ms and is placed at 0, the last plays from 0.
        List<JSONObject> pieces = nodes(export(tool, "480P"), "video");
        assertEquals(4, pieces.size());
        assertEquals(1500, pieces.get(0).getInt("trimStart"));
        assertEquals(0, pieces.get(3).getInt("trimStart"));
        assertEquals(0, pieces.get(0).getInt("start"));
    }

    @Test
    public void coverAndScreenshotSaveAFrameAsAPicture() throws Exception {
        ToolActivity cover = open(FunctionHandler.ALBUM_ALONE_COVER_REQUEST_CODE, video("a.mp4", 4000, 1280, 720));
        // "中间" seeks to the middle of 4 s, which is 2 s, and the exported frame is 480 tall. A
        // 400×300 picture exported at 1080P gives a PNG 1080 tall.
        option(cover, "中间");
        assertEquals(2f, ((VirtualVideoView) cover.findViewById(R.id.lite_player)).getCurrentPosition(), 0.01f);
        Bitmap frame = BitmapFactory.decodeFile(export(cover, "480P"));
        assertEquals(480, frame.getHeight());

        ToolActivity shot = open(FunctionHandler.ALBUM_ALONE_SCREENSHOT_REQUEST_CODE, picture("p.png", 400, 300));
        String path = export(shot, "1080P");
        assertTrue(path.endsWith(".png"));
        assertEquals(1080, BitmapFactory.decodeFile(path).getHeight());
    }

    @Test
    public void interceptKeepsTheChosenRangeAndRefusesOneOutsideTheVideo() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_INTERCEPT_REQUEST_CODE, video("a.mp4", 6000, 640, 360));
        // A start at 4 s with an end at 2 s is refused with the range toast. A start at 1 s and an
        // end at 3.5 s export 2500 ms.
        seek(tool, 4);
        option(tool, "设为起点");
        seek(tool, 2);
        option(tool, "设为终点");
        assertEquals(tool.getString(R.string.lite_range_invalid), ShadowToast.getTextOfLatestToast());
        seek(tool, 1);
        option(tool, "设为起点");
        seek(tool, 3.5f);
        option(tool, "设为终点");
        assertEquals(2500, MediaProbe.probe(export(tool, "480P")).durationMs);
    }

    @Test
    public void compressLowersTheSize() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_COMPRESS_REQUEST_CODE, video("a.mp4", 3000, 1280, 720));
        // "标清" brings 1280×720 down to 640×360; this tool's prompt is a yes/no question, answered
        // "是".
        option(tool, "标清");
        MediaProbe.Info out = MediaProbe.probe(export(tool, "是"));
        assertEquals(640, out.width);
        assertEquals(360, out.height);
    }

    /** The export prompt answered "no" exports nothing and the tool stays. */
    @Test
    public void aCancelledExportPromptExportsNothing() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_COMPRESS_REQUEST_CODE, video("a.mp4", 3000, 1280, 720));
        tool.findViewById(R.id.lite_export).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(tool.isFinishing());
        // File.list returns null when the folder does not exist, so nothing was written to the
        // export folder.
        assertNull(new File(app.getExternalFilesDir("ve"), "export").list());
    }

    /**
     * 音频提取 opens the editor's extract screen; the sound is kept in the export folder and the
     * user is told where, and the preview stops with the screen; a video with no sound is refused
     * there.
     */
    @Test
    public void extractSoundWritesTheSoundOnly() throws Exception {
        MainActivity main = startApp();
        main.onActivityResult(FunctionHandler.ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(List.of(video("a.mp4", 3000, 640, 360)))));
        ExtractAudioActivity extract = nextStarted(main, ExtractAudioActivity.class);
        com.alvaza.VirtualVideoView preview = extract.findViewById(com.pelvovik.R.id.vvp_video);
        extract.findViewById(com.pelvovik.R.id.tv_sure).performClick();
        waitFor(extract::isFinishing);
        // The preview keeps playing until the screen's lifecycle is destroyed. Its result is then
        // handed to MainActivity with request code 202, which stores a single 3000 ms audio-only
        // file and names its path in a toast.
        assertTrue(preview.isPlaying());
        started.pause().stop().destroy();
        assertFalse(preview.isPlaying());
        main.onActivityResult(202, Activity.RESULT_OK, shadowOf(extract).getResultIntent());
        File[] kept = new File(app.getExternalFilesDir("ve"), "export").listFiles();
        assertEquals(1, kept.length);
        assertEquals(app.getString(R.string.lite_saved, kept[0].getPath()), ShadowToast.getTextOfLatestToast());
        MediaProbe.Info out = MediaProbe.probe(kept[0].getPath());
        assertFalse(out.hasVideo);
        assertTrue(out.hasAudio);
        assertEquals(3000, out.durationMs);

        String mute = new File(app.getCacheDir(), "mute.mp4").getPath();
        // false writes no sound track; extracting from this file is refused with a toast and the
        // screen stays open.
        MediaProbe.write(mute, 3000, 640, 360, false, null);
        main.onActivityResult(FunctionHandler.ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(List.of(mute))));
        ExtractAudioActivity silent = nextStarted(main, ExtractAudioActivity.class);
        silent.findViewById(com.pelvovik.R.id.tv_sure).performClick();
        settle();
        assertEquals("该视频没有声音", ShadowToast.getTextOfLatestToast());
        assertFalse(silent.isFinishing());
    }

    @Test
    public void theMusicAlbumTimesThePicturesUnderTheMusic() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_MUSIC_ALBUM_REQUEST_CODE,
                picture("a.png", 400, 300), picture("b.png", 400, 300), picture("c.png", 400, 300));
        // Three pictures at 3 s each give 9000 ms; the 20 s music is cut to end at 9000.
        option(tool, "每张3秒");
        String music = new File(app.getCacheDir(), "m.m4a").getPath();
        MediaProbe.write(music, 20000, 0, 0, true, null);
        pickSound(tool, "选择音乐", music);
        String out = export(tool, "480P");
        assertEquals(9000, MediaProbe.probe(out).durationMs);
        assertEquals(9000, nodes(out, "audio").get(0).getInt("end"));
    }

    @Test
    public void theMvAlbumPutsTransitionsBetweenThePictures() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_MV_REQUEST_CODE, picture("a.png", 400, 300), picture("b.png", 400, 300));
        option(tool, "渐变");
        String out = export(tool, "480P");
        assertEquals(1, nodes(out, "effect").size());
        // The export holds one more image node than the two pictures, and one effect between them.
        assertEquals(2, nodes(out, "image").size() - 1);
    }

    @Test
    public void mattingKeysTheBackgroundOut() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE, video("a.mp4", 3000, 640, 360));
        option(tool, "蓝色背景");
        // The expected filter type for "蓝色背景" is 65540.
        assertEquals(65540, filter(export(tool, "480P")).getInt("type"));
    }

    @Test
    public void effectSpeedAndTransitionChangeTheTimeline() throws Exception {
        ToolActivity effect = open(VeInstance.ALBUM_EFFECT_REQUEST_CODE, video("a.mp4", 4000, 640, 360));
        option(effect, "心跳");
        // "心跳" adds effect nodes. 2x on a 6 s clip gives 3 s. The transition tool turns one 4 s
        // video into two video nodes with one effect.
        assertFalse(nodes(export(effect, "480P"), "effect").isEmpty());

        ToolActivity speed = open(VeInstance.ALBUM_SPEED_REQUEST_CODE, video("b.mp4", 6000, 640, 360));
        option(speed, "2x");
        assertEquals(3000, MediaProbe.probe(export(speed, "480P")).durationMs);

        ToolActivity transition = open(VeInstance.ALBUM_TRANSITION_REQUEST_CODE, video("c.mp4", 4000, 640, 360));
        String out = export(transition, "480P");
        assertEquals(2, nodes(out, "video").size());
        assertEquals(1, nodes(out, "effect").size());
    }

    @Test
    public void aDrawnStrokeBecomesAPictureOverTheVideo() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_GRAFFITI_REQUEST_CODE, video("a.mp4", 3000, 640, 360));
        // Child 1 of the stage is the drawing pad. The stroke runs diagonally from (10,10) to 10
        // px from the far corner, so it passes through the centre but not the top right corner.
        View pad = ((ViewGroup) tool.findViewById(R.id.lite_stage)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, pad.getWidth() - 10, pad.getHeight() - 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad.getWidth() - 10, pad.getHeight() - 10, 0));
        String doodle = null;
        for (JSONObject image : nodes(export(tool, "480P"), "image")) {
            // The drawing is the PNG image whose path does not contain "mark_", which is how the
            // name mark's pictures are told apart.
            if (image.optString("path").endsWith(".png") && !image.getString("path").contains("mark_")) doodle = image.getString("path");
        }
        Bitmap stroke = BitmapFactory.decodeFile(doodle);
        // 0xFFFF0000 is opaque red at the centre; the pixel near the top right corner is fully
        // transparent.
        assertEquals(0xFFFF0000, stroke.getPixel(stroke.getWidth() / 2, stroke.getHeight() / 2));
        assertEquals(0, stroke.getPixel(stroke.getWidth() - 2, 2));
    }

    @Test
    public void toningBeautyAndWatermarkRemovalFilterTheVideo() throws Exception {
        ToolActivity toning = open(VeInstance.ALBUM_TONING_REQUEST_CODE, video("a.mp4", 2000, 640, 360));
        // "鲜艳" gives a saturation of 0.3; "美白" gives filter type 65537 with whitening 0.6; "右下角"
        // gives type 65541 with its left edge at 0.7 and top at 0.88.
        option(toning, "鲜艳");
        assertEquals(0.3, filter(export(toning, "480P")).getDouble("saturation"), 0.001);

        ToolActivity beauty = open(VeInstance.ALBUM_BEAUTY_REQUEST_CODE, video("b.mp4", 2000, 640, 360));
        option(beauty, "美白");
        JSONObject skin = filter(export(beauty, "480P"));
        assertEquals(65537, skin.getInt("type"));
        assertEquals(0.6, skin.getDouble("whitening"), 0.001);

        ToolActivity removal = open(VeInstance.ALBUM_WATERMARK_REMOVAL_REQUEST_CODE, video("c.mp4", 2000, 640, 360));
        option(removal, "右下角");
        JSONObject mosaic = filter(export(removal, "480P"));
        assertEquals(65541, mosaic.getInt("type"));
        assertEquals(0.7, mosaic.getDouble("left"), 0.001);
        assertEquals(0.88, mosaic.getDouble("top"), 0.001);
    }

    /** 精美滤镜 hosts the filter panel: a picked lookup filters the video. */
    @Test
    public void aLookupFromTheFilterPanelFiltersTheVideo() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_FILTER_REQUEST_CODE, video("a.mp4", 2000, 640, 360));
        androidx.recyclerview.widget.RecyclerView list = tool.findViewById(R.id.rvFilter);
        // Waits for more than one filter, picks item 1, then waits until the first media object
        // carries a filter list; the exported filter's resource file must exist.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> tool.findViewById(R.id.lite_player) != null && first(tool).getFilterList() != null);
        assertTrue(new File(filter(export(tool, "480P")).getString("resource")).exists());
    }

    private static com.alvaza.models.MediaObject first(ToolActivity tool) {
        // Reads the private mMedia list by reflection; a reflection failure becomes an
        // AssertionError so the test fails. The cast to the list type is unchecked.
        try {
            java.lang.reflect.Field media = ToolActivity.class.getDeclaredField("mMedia");
            media.setAccessible(true);
            return ((List<com.alvaza.models.MediaObject>) media.get(tool)).get(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void splitCutsAtThePlayheadAndRefusesTheEnds() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_DIVISION_REQUEST_CODE, video("a.mp4", 5000, 640, 360));
        // At 0 s the split is refused with the range toast. At 2 s the first part ends at 2000 and
        // the second starts there.
        option(tool, "在此分割");
        assertEquals(tool.getString(R.string.lite_range_invalid), ShadowToast.getTextOfLatestToast());
        seek(tool, 2);
        option(tool, "在此分割");
        List<JSONObject> parts = nodes(export(tool, "480P"), "video");
        assertEquals(2, parts.size());
        assertEquals(2000, parts.get(0).getInt("trimEnd"));
        assertEquals(2000, parts.get(1).getInt("trimStart"));
    }

    @Test
    public void aSoundEffectIsMixedInAtThePlayhead() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_SOUND_EFFECT_REQUEST_CODE, video("a.mp4", 5000, 640, 360));
        // A 2 s sound picked at the 1 s playhead spans 1000 to 3000.
        seek(tool, 1);
        String sound = new File(app.getCacheDir(), "s.m4a").getPath();
        MediaProbe.write(sound, 2000, 0, 0, true, null);
        pickSound(tool, "选择音效", sound);
        JSONObject effect = nodes(export(tool, "480P"), "audio").get(0);
        assertEquals(1000, effect.getInt("start"));
        assertEquals(3000, effect.getInt("end"));
    }

    @Test
    public void theWatermarkToolPutsTheTypedTextOverTheVideo() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_WATERMARK_REQUEST_CODE, video("a.mp4", 2000, 640, 360));
        ((EditText) text(tool.findViewById(R.id.lite_options), tool.getString(R.string.app_name))).setText("我的水印");
        settle();
        List<JSONObject> images = nodes(export(tool, "480P"), "image");
        assertTrue(images.get(images.size() - 1).getString("path").contains("mark_" + "我的水印".hashCode()));
    }

    /** A square logo stays square, as large as fits the top right corner (0.72,0.04 - 0.96,0.14). */
    @Test
    public void aPictureWatermarkKeepsItsShape() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_WATERMARK_REQUEST_CODE, video("a.mp4", 2000, 640, 360));
        option(tool, "图片水印");
        // A 90×90 red logo is passed in as the album's answer, and frame 1 of the private mVideo
        // is drawn into a 640×360 bitmap.
        Bitmap logo = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "logo.png");
        logo.compress(Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(file));
        option(tool, "选择图片");
        shadowOf(tool).receiveResult(shadowOf(tool).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(List.of(file.getPath()))));
        settle();
        Field video = ToolActivity.class.getDeclaredField("mVideo");
        video.setAccessible(true);
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        ((VirtualVideo) video.get(tool)).getSnapshot(tool, 1, frame, false);
        // Bounding box of the exact red pixels, with right and bottom exclusive. The corner is
        // 0.24·640 = 153.6 wide and 0.10·360 = 36 tall, so a square fits at 36×36. The right edge
        // is 0.96·640 = 614.4 and the top is 0.04·360 = 14.4, each checked within 1.
        int left = 640, right = 0, top = 360, bottom = 0;
        for (int y = 0; y < 360; y++) {
            for (int x = 0; x < 640; x++) {
                if (frame.getPixel(x, y) == Color.RED) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        assertEquals(36, bottom - top, 1);
        assertEquals(bottom - top, right - left, 1);
        assertEquals(614, right, 1);
        assertEquals(14, top, 1);
    }

    /** The app's name over a square export keeps the text picture's shape, at the bottom left (0.02,0.9 - 0.3,0.98). */
    @Test
    public void theExportsNameMarkKeepsItsShape() throws Exception {
        ToolActivity tool = open(FunctionHandler.ALBUM_ALONE_CROP_REQUEST_CODE, video("a.mp4", 4000, 1280, 720));
        option(tool, "1:1");
        export(tool, "720P");
        // The mark is read from the private watermark field of the tool's VirtualVideo after
        // export. Its show rect must keep the picture's width-to-height ratio within 0.01, with
        // the left edge and bottom kept at the corner.
        Field video = ToolActivity.class.getDeclaredField("mVideo"), mark = VirtualVideo.class.getDeclaredField("watermark");
        video.setAccessible(true);
        mark.setAccessible(true);
        com.alvaza.models.MediaObject name = (com.alvaza.models.MediaObject) mark.get(video.get(tool));
        android.graphics.RectF show = name.getShowRectF();
        assertEquals(name.getWidth() / (float) name.getHeight(), show.width() / show.height(), 0.01);
        assertEquals(0.02, show.left, 0.001);
        assertEquals(0.98, show.bottom, 0.001);
    }

    /** GIF exports ask about the SDK's watermark; "no" leaves it out. */
    @Test
    public void gifsTakeTheChosenWidthAndFrameTimeAndAskAboutTheWatermark() throws Exception {
        ToolActivity video = open(VeInstance.ALBUM_VIDEO_GIF_REQUEST_CODE, video("a.mp4", 2000, 640, 360));
        // Width 320 answered "否" leaves out every "mark_" image. Three pictures at 0.5 s each,
        // answered "是", give 1500 ms.
        option(video, "宽320");
        String gif = export(video, "否");
        assertTrue(gif.endsWith(".gif"));
        assertEquals(320, MediaProbe.probe(gif).width);
        for (JSONObject image : nodes(gif, "image")) {
            assertFalse(image.optString("path").contains("mark_"));
        }

        ToolActivity pictures = open(VeInstance.ALBUM_PICTURE_GIF_REQUEST_CODE,
                picture("a.png", 200, 200), picture("b.png", 200, 200), picture("c.png", 200, 200));
        option(pictures, "每帧0.5秒");
        assertEquals(1500, MediaProbe.probe(export(pictures, "是")).durationMs);
    }

    /** The groups of text pictures over the video. */
    private static List<JSONObject> lines(String out) throws Exception {
        List<JSONObject> list = nodes(out, "group");
        // Keeps only the groups whose JSON text mentions "mark_".
        list.removeIf(group -> !group.toString().contains("mark_"));
        return list;
    }

    /**
     * 添加字幕: the sound's recognised lines (a line for each 5 s of sound, 4 characters a second)
     * are captions; a line longer than the frame takes (21 characters wide, 10 tall) is cut in
     * two, its time shared by the characters.
     */
    @Test
    public void subtitlesAreRecognisedFromTheSoundAndCutToTheFrame() throws Exception {
        ToolActivity wide = open(VeInstance.ALBUM_WORD_REQUEST_CODE, video("a.mp4", 12000, 1280, 720));
        // 12 s of sound gives three lines: 0–5 s, 5–10 s and 10–12 s. The tall frame splits each
        // 20-character 5 s line in two; the 2 s line fits, so there are five lines. The second
        // half starts at 2750, one character's 250 ms after the first half ends at 2500.
        waitFor(() -> "识别出3句字幕".contentEquals(((TextView) wide.findViewById(R.id.lite_tip)).getText()));
        List<JSONObject> lines = lines(export(wide, "480P"));
        assertEquals(3, lines.size());
        assertEquals(5000, lines.get(1).getInt("start"));
        assertEquals(12000, lines.get(2).getInt("end"));

        ToolActivity tall = open(VeInstance.ALBUM_WORD_REQUEST_CODE, video("b.mp4", 12000, 720, 1280));
        waitFor(() -> "识别出5句字幕".contentEquals(((TextView) tall.findViewById(R.id.lite_tip)).getText()));
        lines = lines(export(tall, "480P"));
        assertEquals(2500, lines.get(0).getInt("end"));
        assertEquals(2750, lines.get(1).getInt("start"));
        assertEquals(5000, lines.get(1).getInt("end"));
    }

    /** The first shown view with the id under root. */
    private static View shown(View root, int id) {
        // Depth-first search. isShown also needs every ancestor visible, so a hidden copy of the
        // same id is skipped.
        if (root.getId() == id && root.isShown()) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks the sticker in the panel's first category (downloaded first) and closes the panel. */
    private static void pickSticker(ToolActivity tool, int position) {
        View panel = tool.findViewById(R.id.lite_panel);
        // A one-element array lets the wait's lambda keep the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = (RecyclerView) shown(panel, R.id.rv_data)) != null && list[0].getAdapter().getItemCount() > position);
        // The list is measured and laid out by hand, because view holders are only bound during
        // layout; without this findViewHolderForAdapterPosition could return null.
        list[0].measure(1080, 1920);
        list[0].layout(0, 0, 1080, 1920);
        File stickers = new File(com.pelvovik.utils.PathUtils.getStickerPath());
        // The sticker folder's file count before the click; a new file there shows the sticker was
        // downloaded before the panel is closed.
        int had = stickers.list().length;
        list[0].findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> stickers.list().length > had);
        settle();
        shown(panel, R.id.btnSure).performClick();
        settle();
    }

    /** 视频贴纸 hosts the editor's sticker and tracking panels: a sticker added, restyled, tracked, deleted. */
    @Test
    public void aStickerIsAddedRestyledTrackedAndDeleted() throws Exception {
        ToolActivity tool = open(VeInstance.ALBUM_STICKER_REQUEST_CODE, video("a.mp4", 3000, 640, 360));
        option(tool, "添加贴纸");
        // Editing with another sticker keeps a single sticker but changes its media path.
        pickSticker(tool, 0);
        StickerInfo sticker = tool.getParamHandler().getStickerInfo().get(0);
        String first = sticker.getPath();
        assertEquals(first, sticker.getLiteList().get(0).getMediaPath());
        option(tool, "编辑贴纸");
        pickSticker(tool, 1);
        assertEquals(1, tool.getParamHandler().getStickerInfo().size());
        assertNotEquals(first, sticker.getLiteList().get(0).getMediaPath());

        // Tracking is started from the panel; the test waits until it is enabled and the panel is
        // hidden, and then the sticker has animation groups.
        option(tool, "运动跟踪");
        shown(tool.findViewById(R.id.lite_panel), R.id.tvStart).performClick();
        waitFor(() -> sticker.isEnableTracking() && !tool.findViewById(R.id.lite_panel).isShown());
        assertNotNull(sticker.getLiteList().get(0).getAnimGroupList());

        option(tool, "删除贴纸");
        assertTrue(tool.getParamHandler().getStickerInfo().isEmpty());
        // After deletion the list is empty and the exported timeline mentions no sticker.
        assertFalse(new JSONArray(MediaProbe.probe(export(tool, "480P")).comment).toString().contains("sticker"));
    }

    @Test
    public void aPathThatIsNoMediaFileIsRefused() throws Exception {
        File text = new File(app.getCacheDir(), "a.txt");
        text.createNewFile();
        // A text file given as a video path must make videoCrop throw InvalidArgumentException;
        // fail() is reached only if nothing is thrown.
        try {
            SdkEntry.videoCrop(startApp(), text.getPath(), 202);
            fail();
        } catch (InvalidArgumentException expected) {
        }
    }
}
