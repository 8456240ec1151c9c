package com.pelvovik.utils;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

/**
 * 恢复模板: fits the restored captions and stickers to the preview's container (width x height).
 */
public class RestoreShortVideoHelper {

    public void restoreTemplate(Context context, VirtualVideo video, VirtualVideoView view, EditDataHandler handler,
                                List<Scene> scenes, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        for (WordInfoExt word : handler.getWordNewList()) {
            word.setPreviewAsp(width / (float) height);
        }
        for (StickerInfo sticker : handler.getStickerInfo()) {
            if (sticker.getParentWidth() <= 0) {
                sticker.setParent(width, height);
            }
            sticker.setPreviewAsp(width / (float) height);
        }
    }
}
