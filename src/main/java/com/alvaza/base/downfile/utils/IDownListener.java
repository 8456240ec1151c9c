/*
 * Download callbacks keyed by taskID; DownLoadUtils calls each on the main thread.
 */
package com.alvaza.base.downfile.utils;

public interface IDownListener {
    void onProgress(long taskID, int progress);

    void Finished(long taskID, String path);

    void onFailed(long taskID, int code);

    void Canceled(long taskID);
}
