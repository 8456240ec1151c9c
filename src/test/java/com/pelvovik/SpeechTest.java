package com.pelvovik;

import static org.junit.Assert.assertEquals;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.MediaProbe;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.asr.AsrManager;
import com.pelvovik.handler.task.AsrTask;
import com.pelvovik.handler.task.TaskListener;
import com.pelvovik.model.CustomException;
import com.ve.library.asr.AsrViewModel;
import com.ve.library.utils.Util;
import com.zenrolin.jianying.AppTest;

import org.junit.Test;

import java.io.File;

/** Speech recognition as the app's settings choose its engine: recording, audio to text. */
public class SpeechTest extends AppTest {

    private String video(String name, int ms) throws Exception {
        String path = new File(app.getCacheDir(), name).getPath();
        MediaProbe.write(path, ms, 640, 360, true, null);
        return path;
    }

    /** The auto-subtitle task's end: -1 done, else the failure's code. */
    private int recognize(String video, String name) throws Exception {
        VirtualVideo v = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video));
        v.addScene(scene);
        AsrTask task = new AsrTask(app, AsrManager.create(app), v, name, 1);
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
     * A local model that was never downloaded fails (8); Tencent's engine refuses the app's secret
     * id until it is registered (5), and then its free time (4).
     */
    @Test
    public void recognitionFailuresCarryTheEnginesCodes() throws Exception {
        startApp();
        String video = video("a.mp4", 3000);
        Util.saveAsrModel(app, "Medium");
        assertEquals(8, recognize(video, "a.m4a"));
        Util.saveAsrModel(app, AsrViewModel.TENCENT_KEY);
        assertEquals(5, recognize(video, "b.m4a"));
        System.setProperty("asr.secretIds", SubtitleFragmentModel.getAppKey());
        System.setProperty("asr.freeSeconds", "4");
        try {
            assertEquals(-1, recognize(video, "c.m4a"));
            assertEquals(4, recognize(video, "d.m4a"));
        } finally {
            System.clearProperty("asr.secretIds");
            System.clearProperty("asr.freeSeconds");
        }
    }
}
