/*
 * Static entry points that start each editing tool on one file or on a list of files. Single-file
 * tools go through open, which first builds a MediaObject on the path so an unusable path throws
 * InvalidArgumentException before any screen starts. It then wraps the path in a one-element list
 * and starts ToolActivity in that tool's mode with the caller's request code. Album tools pass
 * their list straight to ToolActivity, audio extraction starts its own screen, and playVideo
 * checks the app key before opening the preview.
 */
package com.dalrivio.lite.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.ToolActivity;
import com.dalrivio.publik.VideoPreviewActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;

import java.util.ArrayList;

/**
 * 轻剪辑SDK入口: the single tools, each in the tool screen in its own mode.
 */
public class SdkEntry extends BaseSdkEntry {
    /**
     * Both are set together by setBaiduKey and held as static state for the whole process.
     */
    private static String mBaiduKey, mBaiduSecret;

    /** 百度语音识别 */
    public static void setBaiduKey(String apiKey, String secretKey) {
        mBaiduKey = apiKey;
        mBaiduSecret = secretKey;
    }

    /** 视频裁剪 */
    public static void videoCrop(Context context, String path, int requestCode) throws InvalidArgumentException {
        // Same as every single-file tool below: only the mode constant differs, and the path is
        // checked in open before anything starts.
        open(context, ToolActivity.MODE_CROP, path, requestCode);
    }

    /** 视频转码 */
    public static void videoTranscod(Context context, String path, int requestCode) throws InvalidArgumentException {
        open(context, ToolActivity.MODE_TRANSCODE, path, requestCode);
    }

    /** 视频倒放 */
    public static void videoReverse(Context context, String path, int requestCode) throws InvalidArgumentException {
        open(context, ToolActivity.MODE_REVERSE, path, requestCode);
    }

    /** 视频封面 */
    public static void videoCover(Context context, String path, int requestCode) throws InvalidArgumentException {
        open(context, ToolActivity.MODE_COVER, path, requestCode);
    }

    /** 视频截取 */
    public static void videoIntercept(Context context, String path, int requestCode) throws InvalidArgumentException {
        open(context, ToolActivity.MODE_INTERCEPT, path, requestCode);
    }

    /** 视频压缩 */
    public static void videoCompress(Context context, String path, int requestCode) throws InvalidArgumentException {
        open(context, ToolActivity.MODE_COMPRESS, path, requestCode);
    }

    /** 视频截图 */
    public static void videoScreenshot(Context context, String path, int requestCode) throws InvalidArgumentException {
        open(context, ToolActivity.MODE_SCREENSHOT, path, requestCode);
    }

    /** 音频提取: the editor's extract screen, the path in and out as a String under album_result. */
    public static void extractSound(Context context, String path, int requestCode) throws InvalidArgumentException {
        // The MediaObject is built only so an unusable path throws before any screen starts, and
        // the result is discarded. The context must be an Activity for the cast that starts the
        // screen for a result. Unlike open, the path goes out as a single String extra under
        // ALBUM_RESULT, not as a list.
        new MediaObject(context, path);
        ((Activity) context).startActivityForResult(new Intent(context, ExtractAudioActivity.class)
                .putExtra(ALBUM_RESULT, path), requestCode);
    }

    /** 音乐相册 */
    public static void musicAlbum(Context context, ArrayList<String> list, int requestCode) {
        // The list goes to ToolActivity as given; unlike the single-file tools, no path is checked
        // here.
        ToolActivity.start(context, ToolActivity.MODE_MUSIC_ALBUM, list, requestCode);
    }

    /** MV相册 */
    public static void mvAlbum(Context context, ArrayList<String> list, int requestCode) {
        ToolActivity.start(context, ToolActivity.MODE_MV_ALBUM, list, requestCode);
    }

    /** 视频抠图 */
    public static void videoMattingAlbum(Context context, ArrayList<String> list, int requestCode) {
        ToolActivity.start(context, ToolActivity.MODE_MATTING, list, requestCode);
    }

    /** 播放视频, turned by rotate degrees */
    public static void playVideo(Context context, String videoPath, int rotate) {
        // With an invalid app key the call returns silently and starts nothing.
        if (appKeyIsInvalid(context)) {
            return;
        }
        VideoPreviewActivity.gotoPlay(context, videoPath, rotate);
    }

    /**
     * Opens the tool on one file.
     *
     * @throws InvalidArgumentException when the path is no readable picture or video
     */
    private static void open(Context context, int mode, String path, int requestCode) throws InvalidArgumentException {
        // Throws for a path that is no readable picture or video, so ToolActivity is never started
        // on it.
        new MediaObject(context, path);
        // ToolActivity takes a list in every mode, so a single path is wrapped as a one-element
        // list.
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        ToolActivity.start(context, mode, list, requestCode);
    }
}
