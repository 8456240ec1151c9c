/*
 * Streams a URL's body to a file through one shared OkHttp client and reports progress, success or
 * failure to a listener. download enqueues the call and returns at once. The callback picks the
 * file name, copies the body in 8 KB chunks and reports a percentage whenever the length is known.
 * A read or write failure, or a non-success status, deletes the partial file before
 * onDownloadFailed is called.
 */
package com.zenrolin.jianying.utils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载文件 into a folder, named after the URL's last path part; the listener is called on the
 * download thread.
 */
public class DownloadUtil {
    /**
     * One instance, so every download shares a single client and its connection pool.
     */
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    private final OkHttpClient mClient = new OkHttpClient();

    public static DownloadUtil get() {
        return INSTANCE;
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String savePath);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Returns before anything is fetched; all listener calls come later from OkHttp's callback.
     */
    public void download(String url, String saveDir, OnDownloadListener listener) {
        mClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = response.body();
                // Takes the request URL's last path segment; for a URL ending in a slash, such as
                // .../files/, that segment is empty, so the file is named "download".
                String name = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
                File file = new File(saveDir, name.isEmpty() ? "download" : name);
                // Creates saveDir if needed so that FileOutputStream can open the file inside it.
                file.getParentFile().mkdirs();
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    // The status is checked inside the try, after the file is opened, so an error
                    // response's empty file is deleted like any other failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength(), done = 0;
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // contentLength is -1 when the length is unknown, and then no progress is
                        // reported; with 8192 of 32768 bytes done it reports 8192 * 100 / 32768 =
                        // 25.
                        if (total > 0) {
                            listener.onDownloading((int) (done * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                listener.onDownloadSuccess(file.getPath());
            }
        });
    }
}
