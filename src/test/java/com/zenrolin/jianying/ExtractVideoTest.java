/*
 * Covers the video-extraction page opened from the main screen's banner. The first test submits
 * share text with an embedded link and waits until the playback area replaces the input area. It
 * then saves the video and checks the file with MediaProbe and the MediaStore insert that
 * Robolectric recorded. The second test checks the two refusals: an empty box and text without a
 * link.
 */
package com.zenrolin.jianying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.alvaza.internal.editor.MediaProbe;
import com.zenrolin.jianying.home.ExtractVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ExtractVideoTest extends AppTest {

    /** From the tools tab's banner: parse the share text, play the video, save it to the gallery. */
    @Test
    public void extractsPlaysAndSavesTheSharedVideo() {
        MainActivity main = startApp();
        main.findViewById(R.id.banner).performClick();
        ExtractVideoActivity page = nextStarted(main, ExtractVideoActivity.class);
        ((EditText) page.findViewById(R.id.et_extract_key)).setText("看看这个视频 https://v.share.example/s/Ab12Cd/ 复制打开");
        page.findViewById(R.id.tv_extract).performClick();
        waitFor(() -> page.findViewById(R.id.ll_paly).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.ll_extract).getVisibility());

        page.findViewById(R.id.tv_save_video).performClick();
        waitFor(() -> "视频已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved video is taken as the first file in the app's external "Save" folder.
        File saved = new File(app.getExternalFilesDir("Save").listFiles()[0].getPath());
        MediaProbe.Info info = MediaProbe.probe(saved.getPath());
        // The saved file must have a video track, a duration of at least 5000 ms and a height of
        // 1280.
        assertTrue(info.hasVideo && info.durationMs >= 5000 && info.height == 1280);
        ShadowContentResolver resolver = shadowOf(page.getContentResolver());
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        // The gallery entry is a video insert whose display name matches the saved file's name.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals(saved.getName(), inserted.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
    }

    @Test
    public void anEmptyOrLinklessTextIsRefused() {
        MainActivity main = startApp();
        main.findViewById(R.id.banner).performClick();
        ExtractVideoActivity page = nextStarted(main, ExtractVideoActivity.class);
        page.findViewById(R.id.tv_extract).performClick();
        // The empty-box refusal appears at once, with no wait; settle clears it before the next
        // attempt.
        assertEquals("请输入视频地址", ShadowToast.getTextOfLatestToast());
        settle();
        ((EditText) page.findViewById(R.id.et_extract_key)).setText("没有链接的文字");
        page.findViewById(R.id.tv_extract).performClick();
        // The linkless refusal comes only after a wait, and the player area stays hidden.
        waitFor(() -> "未识别到视频链接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.ll_paly).getVisibility());
    }
}
