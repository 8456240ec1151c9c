/*
 * Turns each sticker into a picture-in-picture media on the given video and also records that
 * media in the sticker's own list. The picture comes from the sticker's downloaded style when it
 * has one, otherwise from its stored path. Stickers with neither are skipped, as are files the
 * library rejects. The sticker's parent size is used when positive, otherwise the size given here.
 */
package com.pelvovik.handler;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 贴纸导出: lays stickers over a video as pictures (pips) at their place and time. A sticker not
 * placed yet goes in the middle, its width a quarter of the parent's times its scale.
 */
public class StickerExportHandler {
    private final List<StickerInfo> mList;
    private final int mWidth, mHeight;

    public StickerExportHandler(Context context, StickerInfo info, int width, int height) {
        this(context, Collections.singletonList(info), width, height);
    }

    public StickerExportHandler(Context context, List<StickerInfo> list, int width, int height) {
        // The list is copied, so later changes to the caller's list do not change what export lays
        // down.
        mList = new ArrayList<>(list);
        mWidth = width;
        mHeight = height;
    }

    public void export(VirtualVideo video) {
        for (StickerInfo info : mList) {
            // the sticker's style when known (it changes when the sticker is edited), else its kept picture
            StyleInfo style = StickerUtils.getInstance().getStyleInfo(info.getStyleId(), info.getResourceId());
            if (style != null && style.isdownloaded) {
                info.setPath(style.mlocalpath);
            } else if (TextUtils.isEmpty(info.getPath())) {
                continue;
            }
            try {
                MediaObject media = new MediaObject(info.getPath());
                float w = info.getParentWidth() > 0 ? info.getParentWidth() : mWidth;
                float h = info.getParentHeight() > 0 ? info.getParentHeight() : mHeight;
                RectF rect = info.getRectOriginal();
                // Only an empty rectangle is placed anew: in a 1080x1920 parent at scale 1, a
                // square picture gets side 270 with its top-left corner at (405, 825). The new
                // rectangle and parent size are written back to the sticker.
                if (rect.isEmpty() && w > 0 && h > 0) {
                    float side = w / 4 * info.getDisf();
                    float sideH = media.getWidth() > 0 ? side * media.getHeight() / media.getWidth() : side;
                    rect = new RectF((w - side) / 2, (h - sideH) / 2, (w + side) / 2, (h + sideH) / 2);
                    info.setRectOriginal(rect);
                    info.setParent(w, h);
                }
                if (w > 0 && h > 0) {
                    // The pixel rectangle is divided by the parent size to give fractions of the
                    // canvas. With a zero size, the show rectangle is left unset.
                    media.setShowRectF(new RectF(rect.left / w, rect.top / h, rect.right / w, rect.bottom / h));
                }
                // The duration is at least 0.1 s, so a sticker whose end is not after its start
                // still gets a positive duration.
                media.setIntrinsicDuration(Math.max(0.1f, Utils.ms2s(info.getEnd() - info.getStart())));
                media.setTimelineRange(Utils.ms2s(info.getStart()), Utils.ms2s(info.getEnd()));
                info.getLiteList().add(media);
                video.addPIPMediaObject(media);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
