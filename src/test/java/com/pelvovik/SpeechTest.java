/*
 * Covers speech recognition as the app's settings choose its engine. The recorder test feeds
 * ShadowAudioRecord a synthetic signal, records about three seconds and converts the recording
 * through ConvertToTextActivity. It checks the plain, timed, copied and exported text. The failure
 * test runs AsrTask on a written probe video, switching the saved engine and the engine's system
 * properties between runs, and compares the codes that recognize returns.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.demo.recorder.activity.AudioRecorderActivity;
import com.pelvovik.demo.recorder.activity.ConvertToTextActivity;
import com.pelvovik.handler.task.AsrTask;
import com.pelvovik.handler.task.TaskListener;
import com.pelvovik.model.CustomException;
import com.ve.library.asr.AsrViewModel;
import com.ve.library.utils.Util;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Speech recognition as the app's settings choose its engine: recording, audio to text. */
public class SpeechTest extends AppTest {

    /**
     * Writes a probe video of the given length in the cache folder and returns its path.
     */
    private String video(String name, int ms) throws Exception {
        String path = new File(app.getCacheDir(), name).getPath();
        MediaProbe.write(path, ms, 640, 360, true, null);
        return path;
    }

    /** The auto-subtitle task's end: -1 done, else the failure's code. */
    private int recognize(String video, String name) throws Exception {
        // Wraps the video in a one-scene project, the form AsrTask takes.
        VirtualVideo v = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video));
        v.addScene(scene);
        AsrTask task = new AsrTask(app, AsrManager.create(app), v, name, 1);
        // Zero means still running, so completion is recorded as -1. A failure whose code were 0
        // would never end the wait.
        int[] code = {0};
        task.addState(new TaskListener() {
            @Override
            public void complete() {
                code[0] = -1;
            }

            @Override
            public void error(CustomException e) {
                code[0] = e.getCode();
            }
        });
        task.startTask();
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    /**
     * 录音机 (behind the licence check): a recording of speech, a second of quiet and speech again
     * is written out as two lines, plain and timed; the text is copied and exported.
     */
    @Test
    public void recordsASoundAndTurnsItsSpeechIntoText() throws Exception {
        MainActivity main = startApp();
        // Without the record permission, starting the recorder must open nothing.
        main.veInstance.videoSRRecord();
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, at[0]++) {
                    // Samples 16000 to 31999 are silent, which is a second at 16 kHz. All others
                    // form a square wave of ±8000 with a period of 40 samples.
                    buffer[offset + i] = (short) (at[0] / 16000 == 1 ? 0 : at[0] % 40 < 20 ? 8000 : -8000);
                }
                return size;
            }
        });
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        recorder.findViewById(R.id.tv_record).performClick();
        // Three seconds of main-looper time, so the row reads 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        recorder.findViewById(R.id.tv_record).performClick();
        ShadowAudioRecord.clearSource();
        TextView row = (TextView) ((ViewGroup) recorder.findViewById(R.id.ll_records)).getChildAt(0);
        assertEquals("录音机0  00:03", row.getText().toString());

        row.performClick();
        ConvertToTextActivity convert = nextStarted(recorder, ConvertToTextActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> convert.findViewById(R.id.ll_tips).getVisibility() == View.GONE);
        String[] lines = ((TextView) convert.findViewById(R.id.tv_text)).getText().toString().split("\n");
        assertEquals(2, lines.length);
        convert.findViewById(R.id.tv_timeline).performClick();
        String timed = ((TextView) convert.findViewById(R.id.et_timeline)).getText().toString();
        // The silence splits the speech into two lines: 0–1 s and 2–3 s.
        assertEquals("00:00-00:01\n" + lines[0] + "\n00:02-00:03\n" + lines[1], timed);
        convert.onClick(convert.findViewById(R.id.tvCopy));
        assertEquals(timed, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        convert.onClick(convert.findViewById(R.id.tvShadow));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(convert).getNextStartedActivityForResult().intent.getAction());
        // Exporting also leaves a .text file in the temp folder holding the timed text.
        File[] texts = new File(com.pelvovik.utils.PathUtils.getTempFileNameForSdcard("x", "y")).getParentFile().listFiles((d, n) -> n.endsWith(".text"));
        assertEquals(timed, new String(java.nio.file.Files.readAllBytes(texts[0].toPath()), "UTF-8"));
    }

    /**
     * A local model that was never downloaded fails (8); Tencent's engine refuses the app's secret
     * id until it is registered (5), and then its free time (4).
     */
    @Test
    public void recognitionFailuresCarryTheEnginesCodes() throws Exception {
        startApp();
        String video = video("a.mp4", 3000);
        // A local model that was never downloaded fails with 8.
        Util.saveAsrModel(app, "Medium");
        assertEquals(8, recognize(video, "a.m4a"));
        Util.saveAsrModel(app, AsrViewModel.TENCENT_KEY);
        assertEquals(5, recognize(video, "b.m4a"));
        // Registers the app's key as an accepted secret id and grants 4 free seconds.
        System.setProperty("asr.secretIds", SubtitleFragmentModel.getAppKey());
        System.setProperty("asr.freeSeconds", "4");
        try {
            // The first 3 s video fits in the 4 s. The second would bring the total to 6 s, so it
            // fails with 4.
            assertEquals(-1, recognize(video, "c.m4a"));
            assertEquals(4, recognize(video, "d.m4a"));
        } finally {
            // The properties are cleared even on failure, so later tests see the engine
            // unregistered again.
            System.clearProperty("asr.secretIds");
            System.clearProperty("asr.freeSeconds");
        }
    }
}
