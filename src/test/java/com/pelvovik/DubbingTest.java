/*
 * Drives the dubbing flow under Robolectric. openDubbing feeds a written probe video through the
 * main screen's album result into the text-to-speech screen. The tests then change the anchor and
 * sound settings through its views, and next presses 下一步 and takes the started intent. Its extras
 * (lines, speech list, anchor, duration, video path) are what gets asserted. Pitch is compared by
 * counting zero crossings in the first speech file against a baseline from the same anchor. The
 * text-animation tests build that screen from a hand-made intent and check the exported file
 * through MediaProbe's info and comment.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.Music;
import com.alvaza.internal.editor.MediaProbe;
import com.pelvovik.demo.text.TextAnimActivity;
import com.pelvovik.demo.textToSpeech.TextToSpeechActivity;
import com.pelvovik.model.TextNode;
import com.ve.library.VeInstance;
import com.zenrolin.jianying.MainActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频配音 from the tools tab (behind the licence check): the dubbing screen (anchor, sound
 * settings, text to pictures) and the text-animation video it opens.
 */
public class DubbingTest extends EditorTest {

    /**
     * Opens the dubbing screen the way the app does. It writes a 10 s 720x1280 probe video, hands
     * it to the main screen as the album result for the dubbing request code, and waits until the
     * default anchor 晓晓 has loaded. Only then does it set the text, so every test starts from that
     * anchor.
     */
    private TextToSpeechActivity openDubbing(String text) throws Exception {
        MainActivity main = startApp();
        String video = new File(app.getCacheDir(), "v.mp4").getPath();
        MediaProbe.write(video, 10000, 720, 1280, true, null);
        // The path must sit under the "album_result" key as a string list, which is how the result
        // is delivered here.
        main.onActivityResult(VeInstance.ALBUM_DUBBING_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(List.of(video))));
        TextToSpeechActivity tts = nextStarted(main, TextToSpeechActivity.class);
        waitFor(() -> "晓晓".contentEquals(((TextView) tts.findViewById(R.id.tv_anchor)).getText()));
        ((TextView) tts.findViewById(R.id.et_tts_text)).setText(text);
        return tts;
    }

    /**
     * Depth-first search that returns the first SeekBar in child order, or null when the tree has
     * none. Callers use it where the bar has no id to look up.
     */
    private static SeekBar firstBar(android.view.View root) {
        if (root instanceof SeekBar) return (SeekBar) root;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            SeekBar bar = firstBar(((android.view.ViewGroup) root).getChildAt(i));
            if (bar != null) return bar;
        }
        return null;
    }

    /**
     * setProgress alone reports the change with fromUser false, so the listener is called again
     * with true. Code that only reacts to a user's drag then sees the new value.
     */
    private static void userSets(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /** The speech made when 下一步 is pressed. */
    private static Intent next(TextToSpeechActivity tts) {
        // getNextStartedActivity removes the intent it returns, so a second call of next sees only
        // the start caused by its own press.
        tts.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shadowOf(tts).peekNextStartedActivity() != null);
        return shadowOf(tts).getNextStartedActivity();
    }

    /** How often the first line's speech (a tone) crosses zero. */
    private static int crossings(Intent anim) throws java.io.IOException {
        // Only the first speech entry is measured, so a baseline and a later run must share the
        // same first sentence.
        ArrayList<Music> speech = anim.getParcelableArrayListExtra("_audio_list");
        return crossings(speech.get(0).getMusicPath());
    }

    /** How often the speech (a tone) in the file crosses zero. */
    static int crossings(String path) throws java.io.IOException {
        byte[] wav = java.nio.file.Files.readAllBytes(new File(path).toPath());
        int n = 0;
        for (int i = 47; i < wav.length; i += 2) {
            n += (wav[i] < 0) != (wav[i - 2] < 0) ? 1 : 0;
        }
        return n;
    }

    /**
     * Another anchor from the anchor list, twice the speed, the intonation at 0.9 (the voice's
     * pitch 40 % higher) and two seconds between lines from the sound settings: the sentences
     * (0.3 s of speech a character) follow each other so.
     */
    @Test
    public void dubsTheTextWithTheAnchorAndTheSoundSettings() throws Exception {
        TextToSpeechActivity tts = openDubbing("今天天气很好我们一起去公园散步。然后再去湖边看看风景吧");
        // Picks the second voice in the anchor list; the label must then read 云希 before the
        // baseline is taken.
        tts.findViewById(R.id.tv_anchor_change).performClick();
        RecyclerView voices = list(tts, R.id.rv_data);
        clickItem(voices, 1);
        waitFor(() -> "云希".contentEquals(((TextView) tts.findViewById(R.id.tv_anchor)).getText()));
        // The pager must not be shown once a voice has been chosen.
        assertEquals(null, shown(tts, R.id.viewpager));
        // Baseline with the new anchor and default settings. The later run differs only in speed,
        // intonation and gap, so the crossing ratio isolates the intonation.
        int voicePitch = crossings(next(tts));

        tts.findViewById(R.id.tv_sound_setting).performClick();
        settle();
        // Progress 19 on the speed bar is expected to give speed 2, as asserted on the second
        // speech entry below.
        userSets(shown(tts, R.id.sb_speaking_speed), 19);
        userSets(shown(tts, R.id.sb_anchor_intonation), 90);
        // Each press adds to the gap between lines: two presses from the start must show "2".
        shown(tts, R.id.iv_text_jia).performClick();
        shown(tts, R.id.iv_text_jia).performClick();
        assertEquals("2", ((TextView) shown(tts, R.id.tv_text_time)).getText().toString());
        shown(tts, R.id.tv_complete).performClick();
        settle();

        Intent anim = next(tts);
        assertEquals(TextAnimActivity.class.getName(), anim.getComponent().getClassName());
        ArrayList<TextNode> lines = anim.getParcelableArrayListExtra("_text_list");
        ArrayList<Music> speech = anim.getParcelableArrayListExtra("_audio_list");
        assertEquals("zh-CN-YunxiNeural", anim.<com.pelvovik.fragment.subtitle.tts.ItemVoice>getParcelableExtra("_anchor").getShortName());
        assertEquals(2, lines.size());
        // The second line begins at the first line's end plus the 2 s gap: 2.5 + 2 = 4.5. The
        // video lasts until the second line ends at 6.5.
        assertEquals(2.5f, lines.get(0).getEnd(), 0.01f);
        assertEquals(4.5f, lines.get(1).getBegin(), 0.01f);
        assertEquals(6.5f, anim.getFloatExtra("_duration", 0), 0.01f);
        assertEquals(2f, speech.get(1).getSpeed(), 0.01f);
        assertEquals(4.5f, speech.get(1).getTimelineStart(), 0.01f);
        // Intonation 0.9 should raise the pitch by 40 %, so the crossings rise by 1.4 against the
        // baseline, within 0.02.
        assertEquals(1.4, crossings(anim) / (double) voicePitch, 0.02);
    }

    /** The sound settings confirmed untouched: the speech keeps the voice's own pitch. */
    @Test
    public void untouchedSoundSettingsKeepTheVoicesPitch() throws Exception {
        TextToSpeechActivity tts = openDubbing("今天天气很好");
        int voicePitch = crossings(next(tts));
        tts.findViewById(R.id.tv_sound_setting).performClick();
        settle();
        // An untouched intonation shows 0.5, and confirming that must leave the crossing count
        // exactly equal.
        assertEquals("0.5", ((TextView) shown(tts, R.id.tv_anchor_intonation)).getText().toString());
        shown(tts, R.id.tv_complete).performClick();
        settle();
        assertEquals(voicePitch, crossings(next(tts)));
    }

    /**
     * An article imported by its link; 文字配图: each sentence gets its picture and speech (less
     * half a second), the pictures as long as the speech make the video.
     */
    @Test
    public void makesTheVideoFromTheArticlesSentencesAndPictures() throws Exception {
        // The text is a link whose path holds the article. tv_import replaces it with the fetched
        // sentences, which the wait detects by the leading 今天.
        TextToSpeechActivity tts = openDubbing("http://news.example/今天天气很好我们一起去公园散步/然后再去湖边看看风景吧");
        tts.findViewById(R.id.tv_import).performClick();
        waitFor(() -> ((TextView) tts.findViewById(R.id.et_tts_text)).getText().toString().startsWith("今天"));
        tts.findViewById(R.id.tv_text_image).performClick();
        // The tip must report two pictures, one per sentence, before 下一步 is pressed.
        waitFor(() -> "配图完成2张".contentEquals(((TextView) tts.findViewById(R.id.tv_tts_tip)).getText()));
        Intent anim = next(tts);
        ArrayList<TextNode> lines = anim.getParcelableArrayListExtra("_text_list");
        assertEquals("然后再去湖边看看风景吧。", lines.get(1).getText());
        assertEquals(4.5f, lines.get(1).getBegin(), 0.01f);
        // The second line runs from 4.5 to 8, and the video's 8000 ms equals that end.
        assertEquals(8f, lines.get(1).getEnd(), 0.01f);
        MediaProbe.Info video = MediaProbe.probe(anim.getStringExtra("_video_path"));
        assertEquals(8000, video.durationMs);
        // Three pieces from split means the text_image marker occurs twice inside the comment,
        // once per picture.
        assertEquals(3, video.comment.split("text_image").length);
    }

    /**
     * The text-animation video: each line a caption that stays until the last line ends; music
     * from the catalogue, the dubbing's volume, a square frame, and the export through the prompt.
     * The video (4 s) lasts to the end of the speech (6 s). The closed screen lets its preview go.
     */
    @Test
    public void makesTheTextAnimationVideo() throws Exception {
        startApp();
        grantStorage();
        // A 4 s video and a 6 s speech, so the export can prove the video is stretched to the
        // speech's end.
        String video = new File(app.getCacheDir(), "v.mp4").getPath(), speech = new File(app.getCacheDir(), "s.m4a").getPath();
        MediaProbe.write(video, 4000, 720, 1280, true, null);
        MediaProbe.write(speech, 6000, 0, 0, true, null);
        Music dubbing = com.alvaza.VirtualVideo.createMusic(speech);
        // The dubbing covers seconds 0 to 6 on the timeline; this matches the duration of 6 passed
        // to createIntent.
        dubbing.setTimelineRange(0, 6);
        ArrayList<TextNode> lines = new ArrayList<>(List.of(new TextNode(0, 2, "第一句话"), new TextNode(3, 6, "第二句话来了")));
        org.robolectric.android.controller.ActivityController<TextAnimActivity> screen = org.robolectric.Robolectric.buildActivity(
                TextAnimActivity.class, TextAnimActivity.createIntent(app, 6, null, new ArrayList<>(List.of(dubbing)), lines, video, null)).setup();
        TextAnimActivity anim = screen.get();
        // The mask hides while the screen loads; views are used only after it is gone.
        waitFor(() -> anim.findViewById(R.id.mask).getVisibility() == android.view.View.GONE);

        text(anim.findViewById(R.id.flContainer), anim.getString(R.string.vemultitrack_selected_music)).performClick();
        settle();
        clickItem(list(anim, R.id.rv_sort_sound), 0);
        // Chooses the first category, then the first song of the library's inner list. The wait
        // that follows ends only when the library panel has closed.
        clickItem(list(anim.findViewById(R.id.editFragment).findViewById(R.id.ll_fragment)), 0);
        waitFor(() -> shown(anim, R.id.rv_sort_sound) == null);

        anim.findViewById(R.id.btnVolume).performClick();
        settle();
        // Volume 50 on the first bar of the panel must land on the dubbing's mix factor.
        userSets(firstBar(anim.findViewById(R.id.flContainer)), 50);
        assertEquals(50, dubbing.getMixFactor());

        anim.findViewById(R.id.btnProportion).performClick();
        settle();
        text(anim.findViewById(R.id.flContainer), "1:1").performClick();
        waitFor(() -> anim.findViewById(R.id.mask).getVisibility() == android.view.View.GONE);

        anim.findViewById(R.id.btnExport).performClick();
        settle();
        // Export asks for confirmation first. The screen finishes after the sure button and
        // returns the output path in its result.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ve.library.R.id.btnSure).performClick();
        waitFor(anim::isFinishing);
        String out = shadowOf(anim).getResultIntent().getStringExtra(com.dalrivio.api.BaseSdkEntry.INTENT_KEY_VIDEO_PATH);
        MediaProbe.Info info = MediaProbe.probe(out);
        // The 1:1 frame gives equal width and height, and the 6000 ms duration follows the speech,
        // not the 4 s video.
        assertEquals(info.width, info.height);
        assertEquals(6000, info.durationMs);
        // Two text_anim entries, one per line, and the second line's 3000–6000 span once. Two
        // audio kinds are counted: the dubbing and the chosen music.
        assertEquals(3, info.comment.split("text_anim").length);
        assertEquals(2, info.comment.split("\"start\":3000,\"end\":6000").length);
        assertEquals(3, info.comment.split("\"kind\":\"audio\"").length);

        com.alvaza.VirtualVideoView preview = anim.findViewById(R.id.epvPreview);
        // After the screen is torn down, its preview must report a zero duration.
        screen.pause().stop().destroy();
        assertEquals(0, preview.getDuration(), 0);
    }

    /**
     * Leaving while the speech is made: the anchor's sample that comes after does not crash, and
     * the text-animation screen is not opened.
     */
    @Test
    public void leavingWhileTheSpeechIsMadeOpensNothing() throws Exception {
        TextToSpeechActivity tts = openDubbing("今天天气很好");
        // The parent of a temp file name is the folder where the speech and voice samples are
        // written.
        File temp = new File(com.pelvovik.utils.PathUtils.getTempFileNameForSdcard("x", "y")).getParentFile();
        tts.findViewById(R.id.tv_anchor_change).performClick();
        // Choosing another anchor starts its sample. The screen is then left right after 下一步,
        // while speech is still being made.
        list(tts, R.id.rv_data).findViewHolderForAdapterPosition(1).itemView.performClick();
        tts.findViewById(R.id.tv_next).performClick();
        tts.finish();
        started.pause().stop().destroy();
        // Waits until both the anchor's sample file and the speech file exist, so their work has
        // ended after the screen closed.
        waitFor(() -> temp.list((dir, name) -> name.startsWith("audition_")).length == 1
                && temp.list((dir, name) -> name.startsWith("tts_")).length == 1);
        settle();
        // Nothing may be started from the finished screen.
        assertEquals(null, shadowOf(tts).peekNextStartedActivity());
    }

    /**
     * The panels' back answers: -2 only the music library's song list closed (the library stays),
     * -1 the library closed, 0 nothing taken (the screen asks whether to leave).
     */
    @Test
    public void backClosesTheInnerListThenThePanelThenAsks() throws Exception {
        startApp();
        grantStorage();
        String speech = new File(app.getCacheDir(), "s.m4a").getPath();
        MediaProbe.write(speech, 3000, 0, 0, true, null);
        Music dubbing = com.alvaza.VirtualVideo.createMusic(speech);
        TextAnimActivity anim = org.robolectric.Robolectric.buildActivity(TextAnimActivity.class, TextAnimActivity.createIntent(app, 3,
                null, new ArrayList<>(List.of(dubbing)), new ArrayList<>(List.of(new TextNode(0, 3, "一句话"))), null, null)).setup().get();
        waitFor(() -> anim.findViewById(R.id.mask).getVisibility() == android.view.View.GONE);
        text(anim.findViewById(R.id.flContainer), anim.getString(R.string.vemultitrack_selected_music)).performClick();
        settle();
        clickItem(list(anim, R.id.rv_sort_sound), 0);
        // First back: only the song list closes, and the category list stays shown.
        anim.onBackPressed();
        settle();
        assertEquals(null, shown(anim, R.id.ll_fragment));
        assertTrue(shown(anim, R.id.rv_sort_sound) != null);
        anim.onBackPressed();
        settle();
        assertEquals(null, shown(anim, R.id.rv_sort_sound));
        // Third back: no panel is left open, so a leaving dialog must show.
        anim.onBackPressed();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
