/*
 * Downloads one URL on a ThreadPoolUtils thread, streaming into a sibling ".part" file that is
 * renamed onto localPath only after the whole body is read. Every listener callback goes through
 * post onto the main looper. cancel() sets a flag that the copy loop checks between chunks.
 * onFailed carries the HTTP status for non-2xx replies, -1 for an I/O error and -2 when the final
 * rename fails.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file off the main thread; progress (0..100), finish and failure are told on
 * the main thread. The file is written beside the target and moved into place when complete.
 */
public class DownLoadUtils {
    private final long taskId;
    private final String url;
    private final String localPath;
    /**
     * Volatile because cancel() runs on a caller's thread while the pool thread reads the flag
     * between chunks.
     */
    private volatile boolean canceled;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownLoadUtils(Context context, long taskId, String url, String localPath) {
        this.taskId = taskId;
        this.url = url;
        this.localPath = localPath;
    }

    public void cancel() {
        canceled = true;
    }

    public void DownFile(final IDownListener listener) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                File target = new File(localPath);
                File part = new File(localPath + ".part");
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(15000);
                    c.setReadTimeout(15000);
                    int status;
                    try {
                        status = c.getResponseCode();
                    } catch (IOException e) {
                        c.disconnect();
                        throw e;
                    }
                    // Any status outside 200 to 299, such as 404, is passed unchanged to onFailed
                    // without reading the body.
                    if (status / 100 != 2) {
                        c.disconnect();
                        post(() -> listener.onFailed(taskId, status));
                        return;
                    }
                    long total = c.getContentLengthLong(), done = 0;
                    int lastProgress = -1;
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            if (canceled) {
                                break;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            // With an unknown length (total -1) progress stays 0. Otherwise 40960
                            // of 81920 bytes gives 50.
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posts only when the whole percent changes, so a download sends about
                            // 101 progress messages instead of one per 8 KB chunk.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                post(() -> listener.onProgress(taskId, progress));
                            }
                        }
                    } finally {
                        c.disconnect();
                    }
                    // A cancelled download deletes its .part file. A complete one reaches
                    // localPath only if renameTo succeeds.
                    if (canceled) {
                        part.delete();
                        post(() -> listener.Canceled(taskId));
                    } else if (part.renameTo(target)) {
                        post(() -> listener.Finished(taskId, localPath));
                    } else {
                        post(() -> listener.onFailed(taskId, -2));
                    }
                } catch (IOException e) {
                    part.delete();
                    post(() -> listener.onFailed(taskId, -1));
                }
            }
        });
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
