/*
 * Keeps one process-wide list of sticker styles, keyed by style id plus resource id, which both
 * downloads and picture imports feed. download names the local file from the MD5 of the remote
 * address and, once the file arrives, reads only its image bounds. It then updates the list, the
 * sticker database, the caller's callback and finally a local broadcast, in that order.
 * media2Sticker copies a picture into a folder and builds a ready, already-downloaded style from
 * it, but does not add that style to the list.
 */
package com.pelvovik.utils.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.models.MediaObject;
import com.pelvovik.database.StickerData;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 贴纸: the sticker styles known in this run, their downloads (told by the broadcast
 * "Sticker_download_success" with "downloaded_item_position"), and stickers made from the user's
 * pictures.
 */
public class StickerUtils {
    public static final String ACTION_DOWNLOADED = "Sticker_download_success";
    /**
     * Eager singleton, so the list below lives as long as the process.
     */
    private static final StickerUtils INSTANCE = new StickerUtils();
    /**
     * getStyleInfoList returns this list itself, so callers see the live list and can change it.
     */
    private final ArrayList<StyleInfo> mStyleInfoList = new ArrayList<>();

    public static StickerUtils getInstance() {
        return INSTANCE;
    }

    public ArrayList<StyleInfo> getStyleInfoList() {
        return mStyleInfoList;
    }

    /** Adds the style, or replaces the one with its id. */
    public void putStyleInfo(StyleInfo info) {
        // A match needs both pid and resourceId equal. TextUtils.equals treats two nulls as equal,
        // so a style with a null resourceId replaces another null one with the same pid.
        StyleInfo old = getStyleInfo(info.pid, info.resourceId);
        if (old != null) {
            mStyleInfoList.remove(old);
        }
        // The new entry always goes to the end, so a replaced style moves to the back of the list.
        mStyleInfoList.add(info);
    }

    public StyleInfo getStyleInfo(int styleId, String resourceId) {
        for (StyleInfo info : mStyleInfoList) {
            if (info.pid == styleId && TextUtils.equals(info.resourceId, resourceId)) {
                return info;
            }
        }
        return null;
    }

    /** A sticker style of the user's picture, copied into dir. */
    public StyleInfo media2Sticker(Context context, MediaObject media, File dir) {
        File src = new File(media.getMediaPath());
        // The MD5 prefix of the source path keeps same-named pictures from different folders
        // apart; two "a.jpg" files from different folders get different prefixes.
        File copy = new File(dir, MD5.getMD5(src.getPath()) + "_" + src.getName());
        dir.mkdirs();
        FileUtils.syncCopyFile(src, copy, null);
        StyleInfo info = new StyleInfo(true, false);
        // The id is the hash of the copy's path. Importing the same picture into the same dir
        // again gives the same pid and resourceId, so putStyleInfo would replace the style rather
        // than add a second one.
        info.pid = copy.getPath().hashCode();
        info.resourceId = copy.getName();
        info.icon = copy.getPath();
        info.mlocalpath = copy.getPath();
        info.isdownloaded = true;
        info.srcWidth = media.getWidth();
        info.srcHeight = media.getHeight();
        return info;
    }

    /** Downloads the style's file (once); on success it is stored and the position broadcast. */
    public void download(Context context, StyleInfo info, int position, Runnable onDone) {
        String ext = info.file.substring(info.file.lastIndexOf('.') + 1);
        String path = new File(PathUtils.getStickerPath(), MD5.getMD5(info.file) + "." + ext).getPath();
        new DownLoadUtils(context, position, info.file, path).DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
            }

            @Override
            public void Finished(long taskID, String localPath) {
                info.mlocalpath = localPath;
                info.isdownloaded = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the width and height are read; no bitmap is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, options);
                info.srcWidth = options.outWidth;
                info.srcHeight = options.outHeight;
                putStyleInfo(info);
                StickerData.getInstance().replace(info);
                // onDone runs before the broadcast, and on failure too. A failed download leaves
                // info unchanged and sends no broadcast.
                onDone.run();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DOWNLOADED)
                        .putExtra("downloaded_item_position", position));
            }

            @Override
            public void onFailed(long taskID, int code) {
                onDone.run();
            }

            @Override
            public void Canceled(long taskID) {
            }
        });
    }
}
