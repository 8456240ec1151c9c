/*
 * Turns a speech request into an MP3 file. sendText checks the text on the caller's thread. A pool
 * thread then posts the SSML document to the speech service and writes the returned bytes to the
 * out path given to the builder. Each call ends in exactly one callback, posted to the main
 * thread.
 */
package com.alvaza.tts;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text to speech: the SSML goes to the speech service, the MP3 it answers is written to the out
 * path. The answer comes on the main thread.
 */
public class TTSService {
    /** The speech service; the setting tts.url points it elsewhere (e.g. at a local stand-in). */
    public static final String SERVICE_URL = System.getProperty("tts.url", "http://tts.service.example/v1/synthesize");
    private final String outPath;
    /**
     * Even early failures are posted through this handler, so a callback never runs inside
     * sendText itself.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private TTSService(String outPath) {
        this.outPath = outPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void sendText(final SSML ssml, final Callback callback, final String shortName) {
        // A null request or empty text fails at once, without any network call or file write.
        if (ssml == null || TextUtils.isEmpty(ssml.getText())) {
            main.post(() -> callback.onFailed(Error.TEXT_EMPTY, "No text"));
            return;
        }
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                byte[] audio;
                try {
                    // The body is the SSML document encoded as UTF-8. An IOException becomes
                    // NETWORK_ERROR carrying its message.
                    audio = HttpClient.request(SERVICE_URL, "POST", "application/ssml+xml",
                            ssml.toString().getBytes("UTF-8"));
                } catch (IOException e) {
                    main.post(() -> callback.onFailed(Error.NETWORK_ERROR, e.getMessage()));
                    return;
                }
                // A null or zero-length answer counts as SERVER_ERROR, and no file is touched.
                if (audio == null || audio.length == 0) {
                    main.post(() -> callback.onFailed(Error.SERVER_ERROR, "No speech"));
                    return;
                }
                File file = new File(outPath);
                // A bare file name has no parent directory, so nothing is created for it.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                // Opening the stream replaces any earlier file at the path, and every call of one
                // instance writes to that same path. The stream is closed even when the write
                // fails.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(audio);
                } catch (IOException e) {
                    main.post(() -> callback.onFailed(Error.WRITE_FAILED, e.getMessage()));
                    return;
                }
                // Success is posted only after the stream has closed, so the file is complete when
                // the callback reads it.
                main.post(() -> callback.onSuccess(outPath, shortName));
            }
        });
    }

    public static class Builder {
        private String outPath;

        public Builder outPath(String path) {
            outPath = path;
            return this;
        }

        public TTSService build() {
            return new TTSService(outPath);
        }
    }
}
