/*
 * Builds a new VirtualVideo and lets the callback add the content. It optionally applies the
 * configured watermark, then exports to a new file in the app's movies folder while a dialog shows
 * progress. Cancelling the dialog sets a flag that the next progress report returns, which stops
 * the export. On success, the cover is saved as a jpg beside the video and the file may be added
 * to the gallery before onSuccess runs. Otherwise the file is deleted and onCancel runs, whether
 * the export failed or was cancelled.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.BitmapUtils;

import java.io.File;

/**
 * 导出: writes the video the callback fills (with the watermark when asked), showing progress with
 * a cancel button; the cover is saved beside it and the video goes to the album when the export
 * configuration says so.
 */
public class ExportHandler {

    public interface ExportStatueCallBack {
        void onSuccess(String outPath);

        void onCancel();

        void addData(VirtualVideo video);
    }

    private final Activity mActivity;
    private final ExportStatueCallBack mCallBack;
    private Bitmap mCover;
    private boolean mCancel;

    public ExportHandler(Activity activity, ExportStatueCallBack callBack) {
        mActivity = activity;
        mCallBack = callBack;
    }

    public void setBitmap(Bitmap cover) {
        mCover = cover;
    }

    /** The new video's file. */
    private String outPath() {
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // The current time in milliseconds gives each export a new file name.
        return new File(dir, "VE_" + System.currentTimeMillis() + ".mp4").getPath();
    }

    public void onExport(boolean withWatermark, VideoConfig config, boolean isGif, int type) {
        ExportConfiguration export = SdkEntry.getSdkService().getExportConfig();
        VirtualVideo video = new VirtualVideo();
        mCallBack.addData(video);
        // The watermark needs both the caller's request and the configuration's permission. A
        // watermark that fails to load is skipped, and the export goes on without it.
        if (withWatermark && export.isWatermark()) {
            try {
                video.setWatermark(new MediaObject(export.watermarkPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        String path = outPath();
        // The flag is cleared for each export so that a cancel from an earlier run does not stop
        // this one.
        mCancel = false;
        LoadingDialog dialog = new LoadingDialog.Builder(mActivity).setCancelable(false).setCanceledOnTouchOutside(false)
                .setListener(() -> mCancel = true).create();
        dialog.show();
        video.export(mActivity, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                dialog.setProgress(mActivity.getString(R.string.vemultitrack_exporting, 0));
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // The percentage uses integer division: 37 of 150 gives 24. A max of 0 shows 0
                // instead of dividing by zero.
                dialog.setProgress(mActivity.getString(R.string.vemultitrack_exporting, max <= 0 ? 0 : progress * 100 / max));
                // Returning false asks the exporter to stop, which is how the dialog's cancel
                // takes effect.
                return !mCancel;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                dialog.dismiss();
                video.release();
                // Any result at or above RESULT_SUCCESS counts as success; every lower result
                // deletes the output file.
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    if (mCover != null) {
                        // Only a trailing .mp4 is replaced, so the cover sits beside the video
                        // under the same base name.
                        BitmapUtils.saveBitmapToFile(mCover, path.replaceAll("\\.mp4$", ".jpg"));
                    }
                    if (export.saveToAlbum) {
                        InsertToGalleryUtils.insertToGallery(mActivity, path, new File(path).getName(), Environment.DIRECTORY_MOVIES);
                    }
                    mCallBack.onSuccess(path);
                } else {
                    new File(path).delete();
                    mCallBack.onCancel();
                }
            }
        });
    }

    /** Ends the editor with the video: RESULT_OK with its path (intent_key_video_path). */
    public static void gotoNext(Activity activity, String path) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra(BaseSdkEntry.INTENT_KEY_VIDEO_PATH, path));
        activity.finish();
    }
}
