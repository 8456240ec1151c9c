/*
 * Maps album-picker request codes to handlers that pass the picked files to one of the lite
 * SdkEntry's video and audio tools. registerActivityResultHandler fills a SparseArray owned by the
 * caller, who looks up its request code there and calls the handler with the context, result code
 * and Intent. Each handler reads the 'album_result' string list and acts only on RESULT_OK with a
 * non-empty first path, then starts its tool with the fixed value 202. Single-file tools get only
 * the first path, while the music album, MV album and matting tools get the whole list.
 */
package com.ve.library;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.exception.InvalidArgumentException;
import com.dalrivio.lite.api.SdkEntry;

import java.util.ArrayList;

/**
 * 功能描述: 用户功能实现
 */
public class FunctionHandler {


    //视频裁剪
    private ActivityResultHandler albumVideoCropResultHandler = (context, resultCode, data) -> {
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored without a call.
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            // Only the first entry is checked and used, so further picked paths are dropped for
            // this tool; an empty list or a blank first path skips the call.
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.videoCrop(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    // An InvalidArgumentException from the SDK is printed and swallowed, so a
                    // rejected path leaves the screen as it was, with no message shown.
                    e.printStackTrace();
                }
            }
        }
    };

    //视频转码
    private ActivityResultHandler albumVideoTranscodResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    // Same steps as the crop handler, differing only in the SdkEntry method
                    // called; the single-file handlers below follow the same pattern.
                    SdkEntry.videoTranscod(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //视频倒放
    private ActivityResultHandler albumVideoReverseResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.videoReverse(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //视频封面
    private ActivityResultHandler albumVideoCoverResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.videoCover(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //视频截取
    private ActivityResultHandler albumVideoInterceptResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.videoIntercept(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //视频压缩
    private ActivityResultHandler albumVideoCompressResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.videoCompress(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //视频截图
    private ActivityResultHandler albumVideoScreenshotResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.videoScreenshot(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //音乐相册
    private ActivityResultHandler albumMusicAlbumResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                // The whole picked list goes to musicAlbum, while the check above looks at the
                // first entry only.
                SdkEntry.musicAlbum(context, list, 202);
            }
        }
    };

    //音频提取
    private ActivityResultHandler albumExtractSoundResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                try {
                    SdkEntry.extractSound(context, list.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //MV相册
    private ActivityResultHandler albumMVAlbumResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                // Like the music album, this passes the full list to mvAlbum after checking only
                // its first entry.
                SdkEntry.mvAlbum(context, list, 202);
            }
        }
    };

    //视频抠图
    private ActivityResultHandler albumVideoMattingResultHandler = (context, resultCode, data) -> {
        if (resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                // The full list goes to videoMattingAlbum, the same way as the two album handlers
                // above.
                SdkEntry.videoMattingAlbum(context, list, 202);
            }
        }
    };


    /**
     * Each put keys a handler by its request code, and SparseArray.put replaces any handler
     * already stored under the same code. The eleven codes are distinct, so calling this twice
     * just stores the same eleven handlers again.
     */
    public void registerActivityResultHandler(SparseArray<ActivityResultHandler> requestCodeHandler) {
        requestCodeHandler.put(ALBUM_ALONE_TRANSCODING_REQUEST_CODE, albumVideoTranscodResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_CROP_REQUEST_CODE, albumVideoCropResultHandler);

        requestCodeHandler.put(ALBUM_ALONE_REVERSE_REQUEST_CODE, albumVideoReverseResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_COVER_REQUEST_CODE, albumVideoCoverResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_SCREENSHOT_REQUEST_CODE, albumVideoScreenshotResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_INTERCEPT_REQUEST_CODE, albumVideoInterceptResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_COMPRESS_REQUEST_CODE, albumVideoCompressResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_MUSIC_ALBUM_REQUEST_CODE, albumMusicAlbumResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE, albumExtractSoundResultHandler);
        requestCodeHandler.put(ALBUM_MV_REQUEST_CODE, albumMVAlbumResultHandler);
        requestCodeHandler.put(ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE, albumVideoMattingResultHandler);
    }

    /**
     * Implemented by the lambdas above, where data is the Intent returned by the finished picker
     * activity.
     */
    public interface ActivityResultHandler {
        void onActivityResult(Context context, int resultCode, Intent data);
    }

    /**
     * These codes must stay distinct from each other and from any other request code the host
     * activity uses, since the SparseArray holds one handler per code.
     */
    public static final int ALBUM_ALONE_CROP_REQUEST_CODE = 2001;//视频裁剪
    public static final int ALBUM_ALONE_REVERSE_REQUEST_CODE = 2007;//视频倒放
    public static final int ALBUM_ALONE_COVER_REQUEST_CODE = 2008;//视频封面
    public static final int ALBUM_ALONE_INTERCEPT_REQUEST_CODE = 2009;//视频截取
    public static final int ALBUM_ALONE_SCREENSHOT_REQUEST_CODE = 2028;//视频截图
    public static final int ALBUM_ALONE_COMPRESS_REQUEST_CODE = 2017;//视频压缩
    public static final int ALBUM_ALONE_TRANSCODING_REQUEST_CODE = 2000;//视频转码
    public static final int ALBUM_ALONE_MUSIC_ALBUM_REQUEST_CODE = 2019;//音乐相册
    public static final int ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE = 2020;//音频提取
    public static final int ALBUM_MV_REQUEST_CODE = 2023;//MV相册
    public static final int ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE = 2024;//视频抠图
}
