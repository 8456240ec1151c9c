/*
 * Exports a video's sound to a temporary .m4a file. The file is reported through Callback when the
 * export ends. A bad input fails before the export starts, and Callback is told then.
 */
package com.pelvovik.demo.text.helper;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.utils.PathUtils;

/**
 * 提取音频: writes the sound of a video into an .m4a file.
 */
public class ExtractAudioHelper {

    public interface Callback {
        void failed(String error);

        void onSuccess(String path);
    }

    private final Context mContext;
    private final Callback mCallback;

    public ExtractAudioHelper(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void extract(String videoPath) {
        // A new temporary path for each call.
        String out = PathUtils.getTempFileNameForSdcard("extract", "m4a");
        VirtualVideo video = new VirtualVideo();
        try {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(videoPath));
            video.addScene(scene);
        } catch (InvalidArgumentException e) {
            video.release();
            mCallback.failed(e.getMessage());
            return;
        }
        video.export(mContext, out, null, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // Releases the video first on both paths. A result at or above RESULT_SUCCESS
                // passes the output path on; any other result passes the info text as the error.
                video.release();
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    mCallback.onSuccess(out);
                } else {
                    mCallback.failed(info);
                }
            }
        });
    }
}
