/*
 * Each tool method opens the SDK's media picker from the held activity under its own request code.
 * registerActivityResultHandler fills a code-to-handler map, which the activity consults when the
 * picker answers. Codes from the TOOLS table open the tool screen in the matching mode, except
 * dubbing, which opens the text-to-speech screen. The tool screen is started with code 202, and
 * the handler for 202 moves the returned sound file into the export folder. Codes taken from
 * FunctionHandler are left to that class's own handlers.
 */
package com.ve.library;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.dalrivio.lite.ToolActivity;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.PathUtils;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.demo.recorder.activity.AudioRecorderActivity;
import com.pelvovik.demo.textToSpeech.TextToSpeechActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能入口 of one activity: each tool opens the album from the activity with its request code
 * (the result comes back to the activity's onActivityResult, see FunctionHandler); the camera
 * opens the recorder. The SDK's app-key check comes first in each.
 */
public class VeInstance {
    /**
     * These codes share one map with FunctionHandler's codes and with 202, so each must stay
     * distinct or one handler overwrites another.
     */
    public static final int ALBUM_EFFECT_REQUEST_CODE = 2002;//视频特效
    public static final int ALBUM_SPEED_REQUEST_CODE = 2003;//慢放快放
    public static final int ALBUM_WORD_REQUEST_CODE = 2004;//添加字幕
    public static final int ALBUM_TRANSITION_REQUEST_CODE = 2005;//视频转场
    public static final int ALBUM_GRAFFITI_REQUEST_CODE = 2006;//视频涂鸦
    public static final int ALBUM_TONING_REQUEST_CODE = 2010;//视频调色
    public static final int ALBUM_DIVISION_REQUEST_CODE = 2011;//视频分割
    public static final int ALBUM_WATERMARK_REMOVAL_REQUEST_CODE = 2012;//消除痕迹
    public static final int ALBUM_FILTER_REQUEST_CODE = 2013;//精美滤镜
    public static final int ALBUM_STICKER_REQUEST_CODE = 2014;//视频贴纸
    public static final int ALBUM_BEAUTY_REQUEST_CODE = 2015;//美颜
    public static final int ALBUM_DUBBING_REQUEST_CODE = 2016;//视频配音
    public static final int ALBUM_SOUND_EFFECT_REQUEST_CODE = 2018;//音效调整
    public static final int ALBUM_WATERMARK_REQUEST_CODE = 2021;//加水印
    public static final int ALBUM_VIDEO_GIF_REQUEST_CODE = 2022;//视频转GIF
    public static final int ALBUM_PICTURE_GIF_REQUEST_CODE = 2025;//图片转GIF
    /** 拍摄的界面 */
    public static final int CAMERA_TAB = 0;

    /**
     * Public so the screens of this activity can reach the same instance.
     */
    public final Activity activity;

    public VeInstance(Activity activity) {
        this.activity = activity;
    }

    /** The tools that FunctionHandler has no handler for: request code, tool mode. */
    private static final int[][] TOOLS = {
            {ALBUM_EFFECT_REQUEST_CODE, ToolActivity.MODE_EFFECT},
            {ALBUM_SPEED_REQUEST_CODE, ToolActivity.MODE_SPEED},
            {ALBUM_WORD_REQUEST_CODE, ToolActivity.MODE_WORD},
            {ALBUM_TRANSITION_REQUEST_CODE, ToolActivity.MODE_TRANSITION},
            {ALBUM_GRAFFITI_REQUEST_CODE, ToolActivity.MODE_GRAFFITI},
            {ALBUM_TONING_REQUEST_CODE, ToolActivity.MODE_TONING},
            {ALBUM_DIVISION_REQUEST_CODE, ToolActivity.MODE_DIVISION},
            {ALBUM_WATERMARK_REMOVAL_REQUEST_CODE, ToolActivity.MODE_WATERMARK_REMOVAL},
            {ALBUM_FILTER_REQUEST_CODE, ToolActivity.MODE_FILTER},
            {ALBUM_STICKER_REQUEST_CODE, ToolActivity.MODE_STICKER},
            {ALBUM_BEAUTY_REQUEST_CODE, ToolActivity.MODE_BEAUTY},
            {ALBUM_DUBBING_REQUEST_CODE, ToolActivity.MODE_DUBBING},
            {ALBUM_SOUND_EFFECT_REQUEST_CODE, ToolActivity.MODE_SOUND_EFFECT},
            {ALBUM_WATERMARK_REQUEST_CODE, ToolActivity.MODE_WATERMARK},
            {ALBUM_VIDEO_GIF_REQUEST_CODE, ToolActivity.MODE_VIDEO_GIF},
            {ALBUM_PICTURE_GIF_REQUEST_CODE, ToolActivity.MODE_PICTURE_GIF},
    };

    /**
     * Beside FunctionHandler's: the album's answer for each of these tools opens the tool screen in
     * its mode, as FunctionHandler's do (only a good pick goes on).
     */
    public void registerActivityResultHandler(SparseArray<FunctionHandler.ActivityResultHandler> handlers) {
        // Each lambda captures its own row, so code 2003 always starts MODE_SPEED, and so on for
        // the rest.
        for (int[] tool : TOOLS) {
            handlers.put(tool[0], (context, resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns paths as a string list under "album_result". Only the
                    // first path decides whether to go on, but the whole list is passed to the
                    // tool.
                    ArrayList<String> list = data.getStringArrayListExtra("album_result");
                    if (list != null && list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                        // Code 2016, for example, maps to MODE_DUBBING and goes to the speech
                        // screen with only the first path.
                        if (tool[1] == ToolActivity.MODE_DUBBING) {
                            // 视频配音: the editor's dubbing screen, its text spoken over the video
                            TextToSpeechActivity.start(context, list.get(0));
                        } else {
                            // Request code 202 makes the tool's own result come back through the
                            // handler registered below.
                            ToolActivity.start(context, tool[1], list, 202);
                        }
                    }
                }
            });
        }
        // 音频提取 answers the tools' code 202 with the sound in the temp folder (cleared on exit):
        // it is kept in the export folder, as the tools' results are
        handlers.put(202, (context, resultCode, data) -> {
            // A cancelled result leaves sound null, so nothing happens.
            String sound = resultCode == Activity.RESULT_OK ? data.getStringExtra("album_result") : null;
            if (sound != null) {
                // The file keeps its name under the root's export folder, so a temp "a.aac"
                // becomes export/a.aac.
                File kept = new File(PathUtils.getRootPath(), "export/" + new File(sound).getName());
                // The export folder may not exist yet, and the move needs it.
                kept.getParentFile().mkdirs();
                // The boolean from renameTo picks the toast; when it is false the file stays where
                // it was.
                Toast.makeText(context, new File(sound).renameTo(kept) ? context.getString(R.string.lite_saved, kept.getPath())
                        : context.getString(R.string.lite_export_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 草稿箱 */
    public List<IShortVideoInfo> getDraft() {
        // This uses the other SdkEntry (com.pelvovik.api), not the picker one imported above.
        return com.pelvovik.api.SdkEntry.getDraftList(activity);
    }

    /**
     * Every album-based tool goes through here, so its result arrives in the activity's
     * onActivityResult under requestCode.
     */
    private void album(int requestCode) {
        SdkEntry.selectMedia(activity, requestCode);
    }

    /**
     * Codes from FunctionHandler have their handlers there, not in TOOLS.
     */
    public void videoCrop() {
        album(FunctionHandler.ALBUM_ALONE_CROP_REQUEST_CODE);
    }

    public void videoEffect() {
        album(ALBUM_EFFECT_REQUEST_CODE);
    }

    public void videoSpeed() {
        album(ALBUM_SPEED_REQUEST_CODE);
    }

    public void videoWord() {
        album(ALBUM_WORD_REQUEST_CODE);
    }

    public void videoTranscod() {
        album(FunctionHandler.ALBUM_ALONE_TRANSCODING_REQUEST_CODE);
    }

    public void videoTransition() {
        album(ALBUM_TRANSITION_REQUEST_CODE);
    }

    public void videoGraffiti() {
        album(ALBUM_GRAFFITI_REQUEST_CODE);
    }

    public void videoToning() {
        album(ALBUM_TONING_REQUEST_CODE);
    }

    public void videoDivision() {
        album(ALBUM_DIVISION_REQUEST_CODE);
    }

    public void videoWatermarkRemoval() {
        album(ALBUM_WATERMARK_REMOVAL_REQUEST_CODE);
    }

    public void videoCover() {
        album(FunctionHandler.ALBUM_ALONE_COVER_REQUEST_CODE);
    }

    public void videoFilter() {
        album(ALBUM_FILTER_REQUEST_CODE);
    }

    public void videoSticker() {
        album(ALBUM_STICKER_REQUEST_CODE);
    }

    public void videoBeauty() {
        album(ALBUM_BEAUTY_REQUEST_CODE);
    }

    public void videoDubbing() {
        album(ALBUM_DUBBING_REQUEST_CODE);
    }

    public void videoCompression() {
        album(FunctionHandler.ALBUM_ALONE_COMPRESS_REQUEST_CODE);
    }

    public void videoReverse() {
        album(FunctionHandler.ALBUM_ALONE_REVERSE_REQUEST_CODE);
    }

    public void videoAloneExtractSound() {
        album(FunctionHandler.ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE);
    }

    public void videoAloneSoundEffect() {
        album(ALBUM_SOUND_EFFECT_REQUEST_CODE);
    }

    /** 美颜相机 */
    public void videoCamera() {
        // Opens the recorder on its shooting tab; no result handler is registered for it here.
        SdkEntry.record(activity, CAMERA_TAB);
    }

    /** 录音机 */
    public void videoSRRecord() {
        // Of the tool methods, only this one checks the app key itself; it opens nothing when the
        // SDK reports the key invalid.
        if (SdkEntry.appKeyIsInvalid(activity)) {
            return;
        }
        AudioRecorderActivity.start(activity);
    }

    public void videoWatermark() {
        album(ALBUM_WATERMARK_REQUEST_CODE);
    }

    public void videoVideoGif() {
        album(ALBUM_VIDEO_GIF_REQUEST_CODE);
    }

    public void videoPictureGif() {
        album(ALBUM_PICTURE_GIF_REQUEST_CODE);
    }

    public void videoScreenshot() {
        album(FunctionHandler.ALBUM_ALONE_SCREENSHOT_REQUEST_CODE);
    }
}
