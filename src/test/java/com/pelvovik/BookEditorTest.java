/*
 * Drives the book (page-flip) editor through Robolectric as a user would. Each test opens the
 * book_grow template with openBook, taps views, answers started activities and fires seek-bar
 * callbacks, lets the work finish with settle or waitFor, and then checks the scene list, the
 * EditDataHandler's lists of texts, stickers, sounds and music, or files probed with MediaProbe.
 * Helpers chain the longer flows: pickPageMedia and openCrop go through the page popup, cropScreen
 * builds the started crop activity, and sure hands its result back to the book. speech and
 * knowSoundLengths work on the temp folder where new speech files are looked for. Several helpers
 * are package-level static so DraftAndFavouriteTest can repeat the same edits.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.activity.CropMediaActivity;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.dialog.AudioToastDiaog;
import com.pelvovik.ui.dialog.ClipMusicDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** The book (page-flip) template editor, each job from the pager's "use". */
public class BookEditorTest extends EditorTest {

    /**
     * Total timeline length in seconds as the VirtualVideoView reports it; the tests compare it
     * with the sum of page lengths, e.g. 9 s for the template's three 3 s pages.
     */
    private static float duration(BookVideoActivity book) {
        return ((VirtualVideoView) book.findViewById(R.id.vvp_video)).getDuration();
    }

    /**
     * Playhead of the same view in seconds, read to check where seeks and page turns come to rest.
     */
    private static float position(BookVideoActivity book) {
        return ((VirtualVideoView) book.findViewById(R.id.vvp_video)).getCurrentPosition();
    }

    /**
     * The bar's listener is called directly with fromUser true, since setProgress from code
     * reports the change as not the user's and the seek would not count as a user seek.
     */
    private static void userSeek(BookVideoActivity book, int progress) {
        SeekBar bar = book.findViewById(R.id.sbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void opensRestoredPlaysSeeksAndTurnsPages() throws Exception {
        // book_grow starts with three pages, three texts in the word list and one music entry,
        // which the later tests rely on.
        BookVideoActivity book = openBook("book_grow");
        assertEquals(3, book.getSceneList().size());
        assertEquals(9f, duration(book), 0.01f);
        assertEquals("第一页", book.getParamHandler().getWordNewList().get(0).getText());
        assertEquals(1, book.getParamHandler().getMusicInfoList().size());

        // The first click must start playback, as the assertion after settle checks; the second
        // click comes before the seek.
        book.findViewById(R.id.btn_play).performClick();
        settle();
        assertTrue(((VirtualVideoView) book.findViewById(R.id.vvp_video)).isPlaying());
        book.findViewById(R.id.btn_play).performClick();
        userSeek(book, 500);
        // Progress 500 puts the playhead at 4.5 s, half of the 9 s timeline, which is inside page
        // two (3 s to 6 s).
        assertEquals(4.5f, position(book), 0.01f);

        // a turn previews the page change, then rests just inside the new page
        book.findViewById(R.id.btnNextPage).performClick();
        waitFor(() -> !book.isPlaying() && book.isNoPreview());
        // From 4.5 s the next page is page three at 6 s, so the rest point is 6.05 s, 0.05 s past
        // its start.
        assertEquals(6.05f, position(book), 0.01f);
        book.findViewById(R.id.btnPreviousPage).performClick();
        // The expected position is part of the wait condition, so the check runs only once the
        // backward turn has come to rest; 3.05 s lies in page two, index 1.
        waitFor(() -> !book.isPlaying() && book.isNoPreview() && Math.abs(position(book) - 3.05f) < 0.01f);
        assertEquals(1, book.getCurrentIndex());
    }

    @Test
    public void addsAndDeletesPagesMovingWhatFollows() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        EditDataHandler data = book.getParamHandler();
        // Held before the add so the same object's start can be followed as pages shift around it.
        WordInfoExt last = data.getWordNewList().get(2);
        book.findViewById(R.id.ll_add_page).performClick();
        settle();
        assertEquals(4, book.getSceneList().size());
        // One more 3 s page: four pages and 12 s.
        assertEquals(12f, duration(book), 0.01f);
        // the copy of page 1 carries its text; page 3's text moved by one page
        assertEquals(4, data.getWordNewList().size());
        // The copy's text is appended at index 3 of the word list, yet it is timed at 3000 ms, the
        // slot right after page 1.
        assertEquals("第一页", data.getWordNewList().get(3).getText());
        assertEquals(3000, data.getWordNewList().get(3).getStart());
        // The third page's text moves from 6000 ms by one 3 s page to 9000 ms.
        assertEquals(9000, last.getStart());

        book.findViewById(R.id.ll_delete_page).performClick();
        settle();
        assertEquals(3, book.getSceneList().size());
        assertEquals(9f, duration(book), 0.01f);
        assertEquals(3, data.getWordNewList().size());
        // Deleting a page brings the same held text back from 9000 ms to 6000 ms, undoing the
        // add's shift.
        assertEquals(6000, last.getStart());
    }

    @Test
    public void editsAndAddsPageText() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.findViewById(R.id.rl_text_edit).performClick();
        settle();
        // The edit panel opens filled with page 1's current text.
        TextView input = shown(book, R.id.et_text);
        assertEquals("第一页", input.getText().toString());
        input.setText("春天来了");
        shown(book, R.id.tv_complete).performClick();
        settle();
        // The panel's confirm writes the new text into the first word entry in place rather than
        // adding one.
        assertEquals("春天来了", book.getParamHandler().getWordNewList().get(0).getText());

        book.findViewById(R.id.ll_add_text).performClick();
        settle();
        ((TextView) shown(book, R.id.et_text)).setText("新的一句");
        shown(book, R.id.tv_complete).performClick();
        settle();
        // A text added from ll_add_text is appended after the three template texts, at index 3.
        WordInfoExt added = book.getParamHandler().getWordNewList().get(3);
        assertEquals("新的一句", added.getText());
        // It is tied to the first page through that scene's identifier.
        assertEquals(book.getSceneList().get(0).identifier, added.getIdentifierScene());
    }

    /** The colour picked while adding a text: the new text is in it. */
    @Test
    public void aNewTextTakesTheColourPickedForIt() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.findViewById(R.id.ll_add_text).performClick();
        settle();
        shown(book, R.id.tv_paint).performClick();
        settle();
        // The colour grid is the view of the AnimPaintFragment found among the activity's
        // fragments; its swatches are taken by child position.
        ViewGroup colours = (ViewGroup) book.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnimPaintFragment).findFirst().get().getView();
        colours.getChildAt(2).performClick(); // red
        colours.getChildAt(6).performClick(); // ✓
        settle();
        ((TextView) shown(book, R.id.et_text)).setText("新的一句");
        shown(book, R.id.tv_complete).performClick();
        settle();
        // Reflection reads the label's style field and then that object's textColor field, as
        // getDeclaredField names them.
        Field style = LabelObject.class.getDeclaredField("style");
        style.setAccessible(true);
        Object added = style.get(book.getParamHandler().getWordNewList().get(3).getCaption().getLabel());
        Field colour = added.getClass().getDeclaredField("textColor");
        colour.setAccessible(true);
        assertEquals(Color.RED, colour.getInt(added));
    }

    @Test
    public void addsAnImageSticker() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.findViewById(R.id.ll_add_image).performClick();
        // The first catalogue item is tapped; the wait ends once the sticker folder holds at least
        // one file.
        clickItem(list(book, R.id.rv_data), 0);
        waitFor(() -> new File(com.pelvovik.utils.PathUtils.getStickerPath()).list().length > 0);
        settle();
        shown(book, R.id.btnSure).performClick();
        settle();
        assertEquals(1, book.getParamHandler().getStickerInfo().size());
        assertFalse(book.getParamHandler().getStickerInfo().get(0).getLiteList().isEmpty());
        // The sticker's start is 0 ms, the start of the timeline.
        assertEquals(0, book.getParamHandler().getStickerInfo().get(0).getStart());
    }

    /** A still picture from the album (贴纸 → 相册) cut to its top left quarter becomes a sticker of that size. */
    @Test
    public void addsAPictureCutToAQuarterAsASticker() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        String picture = png("mine.png");
        book.findViewById(R.id.ll_add_image).performClick();
        settle();
        // sort_none in the sticker panel starts an activity for a result; that intent is answered
        // with a list holding only the picture's path.
        shown(book, R.id.sort_none).performClick();
        Intent album = shadowOf(book).getNextStartedActivityForResult().intent;
        shadowOf(book).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(BaseSdkEntry.ALBUM_RESULT, new ArrayList<>(java.util.Collections.singletonList(picture))));
        settle();
        // The book goes on to start the crop screen, which cropScreen builds from the intent just
        // started.
        CropMediaActivity screen = cropScreen(book);
        CropMediaActivity.CropView view = screen.findViewById(R.id.cropView);
        RectF box = new RectF(view.getBox());
        // Dragging the box's bottom right corner to its centre halves both its width and its
        // height, so the top left quarter is kept.
        drag(view, box.right, box.bottom, box.centerX(), box.centerY());
        sure(book, screen);
        shown(book, R.id.btnSure).performClick();
        settle();
        // The sticker's first media file is probed for its pixel size.
        MediaProbe.Info sticker = MediaProbe.probe(book.getParamHandler().getStickerInfo().get(0).getLiteList().get(0).getMediaPath());
        assertEquals(32, sticker.width);
        assertEquals(48, sticker.height);
    }

    @Test
    public void setsPageLengthWithinItsLimits() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.findViewById(R.id.ll_long_time).performClick();
        settle();
        SeekBar bar = shown(book, R.id.sb_duration);
        // Progress set past the maximum is clamped to it, and the label then shows the upper limit
        // of 30.0s.
        bar.setProgress(bar.getMax() + 50);
        assertEquals("30.0s", ((TextView) shown(book, R.id.tv_duration)).getText().toString());
        shown(book, R.id.tv_complete).performClick();
        settle();
        assertEquals(30f, book.getSceneList().get(0).getDuration(), 0.01f);
        // 30 s for page 1 plus two 3 s pages gives a 36 s timeline.
        assertEquals(36f, duration(book), 0.01f);

        book.findViewById(R.id.ll_long_time).performClick();
        settle();
        ((SeekBar) shown(book, R.id.sb_duration)).setProgress(0);
        // Progress 0 gives the lower limit of 1.0s, not zero.
        assertEquals("1.0s", ((TextView) shown(book, R.id.tv_duration)).getText().toString());
    }

    /** A 2 s video page set to 6 s: its timeline stretched, its clip length kept for 统一时长. */
    @Test
    public void setsAVideoPagesLength() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        String video = new File(app.getExternalFilesDir(null), "two.mp4").getPath();
        // A 2000 ms clip sized 720 by 1280, written with MediaProbe so the page can take it as its
        // media.
        MediaProbe.write(video, 2000, 720, 1280, true, null);
        pickPageMedia(book, video);
        book.findViewById(R.id.ll_long_time).performClick();
        settle();
        ((SeekBar) shown(book, R.id.sb_duration)).setProgress(50);
        shown(book, R.id.tv_complete).performClick();
        settle();
        assertEquals(6f, book.getSceneList().get(0).getDuration(), 0.01f);
        // The media keeps its own 2 s as intrinsic length while the page runs 6 s.
        assertEquals(2f, book.getSceneList().get(0).getAllMedia().get(0).getIntrinsicDuration(), 0.01f);
    }

    @Test
    public void replacesPageMediaFromAlbumAndCamera() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        File dir = app.getExternalFilesDir(null);
        String picture = png("mine.png");
        String video = new File(dir, "shot.mp4").getPath();
        // A 5000 ms clip, longer than a 3 s page, to show that a recording does not stretch the
        // page.
        MediaProbe.write(video, 5000, 720, 1280, true, null);

        pickPageMedia(book, picture);
        assertEquals(picture, book.getSceneList().get(0).getAllMedia().get(0).getMediaPath());

        // Tapping the first media in rvMedia opens a popup; these tests pick by item id, 1 for the
        // album, 2 for the camera and 3 for crop.
        clickItem(list(book, R.id.rvMedia), 0);
        menu(0).performIdentifierAction(2, 0);
        Intent camera = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals("com.dalrivio.camera.activity.RecorderActivity", camera.getComponent().getClassName());
        // The recorder's answer carries the new video's path under intent_key_video_path.
        shadowOf(book).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("intent_key_video_path", video));
        settle();
        Scene page = book.getSceneList().get(0);
        assertEquals(video, page.getAllMedia().get(0).getMediaPath());
        // The 5 s recording replaces the media, but the page stays at 3 s.
        assertEquals(3f, page.getDuration(), 0.01f);
    }

    /** The crop screen the book started. */
    /** 裁剪 in the first page's menu. */
    private static CropMediaActivity openCrop(BookVideoActivity book) {
        // Opens the first page's popup and picks item 3; the page panel must already be open for
        // rvMedia to be found.
        clickItem(list(book, R.id.rvMedia), 0);
        menu(0).performIdentifierAction(3, 0);
        return cropScreen(book);
    }

    private static CropMediaActivity cropScreen(BookVideoActivity book) {
        // Built and run through setup as an activity of its own from the intent the book last
        // started for a result, so its answer has to be handed back by sure.
        CropMediaActivity screen = Robolectric.buildActivity(CropMediaActivity.class,
                shadowOf(book).getNextStartedActivityForResult().intent).setup().get();
        settle();
        return screen;
    }

    /**
     * Down, move and up all at time zero: the view sees one straight drag from the first point to
     * the second.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** 确定 on the crop screen, its answer given to the book. */
    private static void sure(BookVideoActivity book, CropMediaActivity screen) {
        screen.findViewById(R.id.btnSure).performClick();
        // The crop screen was built on its own, so its result code and intent are given to the
        // book by receiveResult, keyed by the crop's own intent.
        shadowOf(book).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /**
     * 裁剪 of a 5 s video on a 3 s page: turned, the box (the page's 9:16 on the turned frame) made
     * half as large and moved back to the middle, the clip started at 1 s.
     */
    @Test
    public void cropsAPagesVideo() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        String video = new File(app.getExternalFilesDir(null), "long.mp4").getPath();
        MediaProbe.write(video, 5000, 720, 1280, true, null);
        pickPageMedia(book, video);
        CropMediaActivity screen = openCrop(book);
        CropMediaActivity.CropView view = screen.findViewById(R.id.cropView);
        // Turned first, so the box read next is the one laid on the turned frame.
        screen.findViewById(R.id.btnRotate).performClick();
        RectF box = new RectF(view.getBox());
        // Bottom right to centre halves the box towards its top left.
        drag(view, box.right, box.bottom, box.centerX(), box.centerY());
        // The halved box's centre sits at the old box's quarter point; dragging it from there to
        // the old centre moves the box back to the middle.
        drag(view, box.left + box.width() / 4, box.top + box.height() / 4, box.centerX(), box.centerY());
        ((SeekBar) screen.findViewById(R.id.sbTrim)).setProgress(10);
        sure(book, screen);
        MediaObject media = book.getSceneList().get(0).getAllMedia().get(0);
        assertEquals(90, media.getShowAngle());
        RectF clip = media.getClipRectF();
        // In the 720 by 1280 frame the half box is 360 wide round x 360, giving 180 to 540, and
        // 360 × 0.5625 = 202.5 tall round y 640.
        assertEquals(180, clip.left, 1);
        assertEquals(540, clip.right, 1);
        assertEquals(640 - 180 * 0.5625f, clip.top, 1);
        assertEquals(640 + 180 * 0.5625f, clip.bottom, 1);
        assertEquals(1, media.getTrimStart(), 0.01f);
        // The end is the 1 s start plus the page's 3 s.
        assertEquals(4, media.getTrimEnd(), 0.01f);
    }

    /** 裁剪 on the first page: turned, the box halved towards its top left, flipped. */
    static void cropTurnedAndFlipped(BookVideoActivity book) {
        CropMediaActivity screen = openCrop(book);
        CropMediaActivity.CropView view = screen.findViewById(R.id.cropView);
        // The turn, the halving drag and then the flip, each done once, make a crop that
        // DraftAndFavouriteTest also checks after a reopen.
        screen.findViewById(R.id.btnRotate).performClick();
        RectF box = new RectF(view.getBox());
        drag(view, box.right, box.bottom, box.centerX(), box.centerY());
        screen.findViewById(R.id.btnFlip).performClick();
        sure(book, screen);
    }

    @Test
    public void cropsACroppedPageFromItsCrop() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        pickPageMedia(book, png("mine.png"));
        cropTurnedAndFlipped(book);
        RectF clip = new RectF(book.getSceneList().get(0).getAllMedia().get(0).getClipRectF());
        // The crop screen is opened on the cropped page and confirmed unchanged; the same clip is
        // expected back within half a pixel, so the screen has to start from the saved crop.
        sure(book, openCrop(book));
        RectF again = book.getSceneList().get(0).getAllMedia().get(0).getClipRectF();
        assertEquals(clip.left, again.left, 0.5f);
        assertEquals(clip.top, again.top, 0.5f);
        assertEquals(clip.right, again.right, 0.5f);
        assertEquals(clip.bottom, again.bottom, 0.5f);
    }

    private static android.view.Menu menu(int unused) {
        // Robolectric keeps the popup menu shown last; its items are then tapped by id through
        // performIdentifierAction.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /** The page panel opened, its first media replaced by the picture from the album. */
    static void pickPageMedia(BookVideoActivity book, String picture) {
        // ll_change_bg opens the page panel that holds rvMedia.
        book.findViewById(R.id.ll_change_bg).performClick();
        clickItem(list(book, R.id.rvMedia), 0);
        menu(0).performIdentifierAction(1, 0);
        // The album intent is answered with a list holding only the given path.
        Intent album = shadowOf(book).getNextStartedActivityForResult().intent;
        shadowOf(book).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(BaseSdkEntry.ALBUM_RESULT, new ArrayList<>(java.util.Collections.singletonList(picture))));
        settle();
    }

    /** The catalogue's first song over the template's music, at 40 and 70. */
    static void addMusic(BookVideoActivity book) {
        book.findViewById(R.id.rl_music_bg).performClick();
        settle();
        ((SeekBar) shown(book, R.id.musicSeekBar)).setProgress(40);
        shown(book, R.id.tv_add_music).performClick();
        clickItem(list(book, R.id.rv_sort_sound), 0);
        // The first song is picked from the list inside ll_fragment after the first sort is
        // tapped.
        clickItem(list(book.findViewById(R.id.ll_fragment)), 0);
        // Waits until the music fragment is hidden again before reading the chosen song's name.
        waitFor(() -> !book.findViewById(R.id.musicfragment).isShown());
        assertEquals("夏日晴空", ((TextView) shown(book, R.id.tv_music_path)).getText().toString());
        ((SeekBar) shown(book, R.id.musicSeekBar1)).setProgress(70);
        shown(book, R.id.tv_complete).performClick();
        settle();
    }

    @Test
    public void setsAndRemovesBackgroundMusicWithVolumes() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        addMusic(book);
        EditDataHandler data = book.getParamHandler();
        // The template music stays first with factor 40 and the new song follows with 70.
        assertEquals(2, data.getMusicInfoList().size());
        assertEquals(40, data.getMusicInfoList().get(0).getMixFactor());
        assertEquals(70, data.getMusicInfoList().get(1).getMixFactor());

        book.findViewById(R.id.rl_music_bg).performClick();
        settle();
        // Closing the added song's path removes only that song, leaving the template music.
        shown(book, R.id.tv_close_path).performClick();
        settle();
        assertEquals(1, data.getMusicInfoList().size());
    }

    /** Dubs the first text of page 1 with the voice; the speech lasts 0.3 s a character. */
    static void dub(BookVideoActivity book, String text, int voice) {
        // The text is set on the data directly, skipping the edit panel.
        book.getParamHandler().getWordNewList().get(0).setText(text);
        book.findViewById(R.id.ll_txt_to_voice).performClick();
        // The voice tap runs inside speech, so the call returns only after the preview file
        // exists.
        speech(() -> clickItem(list(book, R.id.rvData), voice));
        shown(book, R.id.ivSure).performClick();
        // Returns once an AudioToastDiaog is showing; callers then choose 保留 or 裁剪 in it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AudioToastDiaog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The speech the tap makes (the new file in the temp folder). */
    static String speech(Runnable tap) {
        // The temp file name is built only to find its parent folder.
        File temp = new File(com.pelvovik.utils.PathUtils.getTempFileNameForSdcard("x", "y")).getParentFile();
        // Names listed before the tap; any name not among them afterwards counts as the new
        // speech.
        java.util.List<String> made = java.util.Arrays.asList(temp.list());
        tap.run();
        waitFor(() -> temp.list().length > made.size());
        // If several new files appear, the first one in listing order is returned.
        return java.util.Arrays.stream(temp.listFiles()).filter(f -> !made.contains(f.getName())).findFirst().get().getPath();
    }

    /** The player knows a made sound's length from its file, as a device's does. */
    static void knowSoundLengths() {
        File temp = new File(com.pelvovik.utils.PathUtils.getTempFileNameForSdcard("x", "y")).getParentFile();
        // Replaces the shadow player's media info: a source matching a file in the temp folder
        // reports that file's probed length with no preparation delay, any other source gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File f : temp.listFiles()) {
                if (DataSource.toDataSource(f.getPath()).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(MediaProbe.probe(f.getPath()).durationMs, 0);
                }
            }
            return null;
        });
    }

    @Test
    public void dubsATextKeepingOrClippingLongSpeech() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        knowSoundLengths();
        // At 0.3 s a character this speech runs 3.3 s, over page 1's 3 s, which is when the choice
        // dialog appears.
        dub(book, "今天天气很好我们去公园", 1);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保留").performClick();
        settle();
        // 11 characters of speech: 4 s, so page 1 grows to 4 s and the dubbing fills it
        assertEquals(4f, book.getSceneList().get(0).getDuration(), 0.01f);
        // The kept dubbing ends at 4000 ms, the end of the grown page.
        assertEquals(4000, book.getParamHandler().getSoundInfoList().get(0).getEnd());

        // Eighteen characters make 5.4 s of speech, which this time is cut.
        dub(book, "今天天气很好我们去公园散步吧走走看看", 0);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "裁剪").performClick();
        settle();
        ClipMusicDialog clip = (ClipMusicDialog) ShadowDialog.getLatestDialog();
        SeekBar length = clip.getCropView().getLengthBar();
        length.setProgress(50);
        // The bar is set and its stop-tracking callback fired, as a finished drag would do.
        shadowOf(length).getOnSeekBarChangeListener().onStopTrackingTouch(length);
        settle();
        text(clip.getWindow().getDecorView(), "确定").performClick();
        settle();
        assertEquals(1, book.getParamHandler().getSoundInfoList().size());
        // Still a single dubbing, the earlier one replaced, and it ends at 3000 ms after the cut.
        assertEquals(3000, book.getParamHandler().getSoundInfoList().get(0).getEnd());

        // over 60 s cannot be kept
        dub(book, new String(new char[201]).replace('\0', '字'), 1);
        Dialog tooLong = ShadowDialog.getLatestDialog();
        text(tooLong.getWindow().getDecorView(), "保留").performClick();
        // The dialog stays open after 保留 because the speech is too long to keep.
        assertTrue(tooLong.isShowing());
        text(tooLong.getWindow().getDecorView(), "配音超过60秒，请裁剪");
    }

    /** The pitch raised in the voice's adjust panel after its preview: the dubbing is new speech in it. */
    @Test
    public void dubsInThePitchSetAfterThePreview() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.getParamHandler().getWordNewList().get(0).setText("今天天气");
        book.findViewById(R.id.ll_txt_to_voice).performClick();
        // The first tap on voice 1 makes its preview speech, kept as own for the comparison.
        String own = speech(() -> clickItem(list(book, R.id.rvData), 1));
        // A second tap on the already picked voice opens its adjust panel.
        clickItem(list(book, R.id.rvData), 1);
        SeekBar pitch = shown(book, R.id.sbPitch);
        pitch.setProgress(90);
        // setProgress from code reports fromUser false, so the listener is also called as a user
        // change.
        shadowOf(pitch).getOnSeekBarChangeListener().onProgressChanged(pitch, 90, true);
        // Ending the touch makes a fresh speech file in the new pitch.
        speech(() -> shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch));
        shown(book, R.id.ivNext).performClick();
        shown(book, R.id.ivSure).performClick();
        waitFor(() -> !book.getParamHandler().getSoundInfoList().isEmpty());
        String dubbing = book.getParamHandler().getSoundInfoList().get(0).getPath();
        // The dubbing's crossings count is expected at 1.4 times the preview's, within 0.02.
        assertEquals(1.4, DubbingTest.crossings(dubbing) / (double) DubbingTest.crossings(own), 0.02);
    }

    /**
     * A dubbed page reopened after another panel (its preview gone) and only the speed moved to 2.0,
     * ✓ without a preview: the speech half as long.
     */
    @Test
    public void dubsAtTheSpeedSetWithoutAPreview() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.getParamHandler().getWordNewList().get(0).setText("今天天气");
        book.findViewById(R.id.ll_txt_to_voice).performClick();
        speech(() -> clickItem(list(book, R.id.rvData), 1));
        shown(book, R.id.ivSure).performClick();
        waitFor(() -> !book.getParamHandler().getSoundInfoList().isEmpty());
        // Path of the dubbing made at normal speed, before any adjustment.
        String normal = book.getParamHandler().getSoundInfoList().get(0).getPath();
        book.findViewById(R.id.ll_long_time).performClick();
        settle();
        // Opening and confirming the length panel is the other panel between the two dubbings.
        shown(book, R.id.tv_complete).performClick();
        settle();

        book.findViewById(R.id.ll_txt_to_voice).performClick();
        settle();
        clickItem(list(book, R.id.rvData), 1);
        SeekBar speed = shown(book, R.id.sbSpeed);
        // Progress 100 is the 2.0 speed of this test.
        speed.setProgress(100);
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 100, true);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        shown(book, R.id.ivNext).performClick();
        shown(book, R.id.ivSure).performClick();
        // The wait ends when the sound entry's path differs from the first dubbing, i.e. a new
        // file replaced it.
        waitFor(() -> !normal.equals(book.getParamHandler().getSoundInfoList().get(0).getPath()));
        // Integer division: the new length must be exactly half of the old in whole milliseconds.
        assertEquals(MediaProbe.probe(normal).durationMs / 2,
                MediaProbe.probe(book.getParamHandler().getSoundInfoList().get(0).getPath()).durationMs);
    }

    /** ✓ while a voice's adjust panel is open, then the same voice again: it is picked, the adjust panel stays shut. */
    @Test
    public void theSameVoiceIsPickedAgainAfterTheAdjustPanelsTick() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.getParamHandler().getWordNewList().get(0).setText("今天天气");
        book.findViewById(R.id.ll_txt_to_voice).performClick();
        speech(() -> clickItem(list(book, R.id.rvData), 1));
        clickItem(list(book, R.id.rvData), 1);
        // The second tap on the picked voice shows the adjust panel's speed bar.
        assertNotNull(shown(book, R.id.sbSpeed));
        shown(book, R.id.ivSure).performClick();
        // The confirm closes the adjust panel.
        assertNull(shown(book, R.id.sbSpeed));
        clickItem(list(book, R.id.rvData), 1);
        // Tapping the same voice once more leaves the panel shut.
        assertNull(shown(book, R.id.sbSpeed));
    }

    @Test
    public void exportsThroughTheAdPromptOnlyWhenConfirmed() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        book.findViewById(R.id.btnExport).performClick();
        settle();
        // Closing the prompt leaves the editor open and exports nothing.
        ShadowDialog.getLatestDialog().findViewById(com.ve.library.R.id.btnClose).performClick();
        settle();
        assertFalse(book.isFinishing());

        book.findViewById(R.id.btnExport).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(com.ve.library.R.id.btnSure).performClick();
        // Confirming exports and finishes the activity, which the wait polls for.
        waitFor(book::isFinishing);
        Intent result = shadowOf(book).getResultIntent();
        String path = result.getStringExtra(BaseSdkEntry.INTENT_KEY_VIDEO_PATH);
        // The exported video lasts the whole 9000 ms of the three pages.
        assertEquals(9000, MediaProbe.probe(path).durationMs);
        // The output folder holds exactly one .mp4, the export itself.
        assertEquals(1, new File(path).getParentFile().list((d, n) -> n.endsWith(".mp4")).length);
    }
}
