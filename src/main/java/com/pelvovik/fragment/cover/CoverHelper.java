/*
 * Applies a cover template to a video at a given aspect ratio. getShadowResult draws black bars
 * over the parts of a canvas that fall outside the template's own aspect ratio and reports the
 * area left open as fractions of the canvas. apply saves that mask to a temporary PNG. It then
 * copies each caption and sticker of the matching CoverConfig and remaps their relative rectangles
 * into the open area with fixClip. The mask path, captions and stickers come back together in a
 * CoverTemplateResult. Stickers are also scaled to width by height pixels and exported through
 * StickerExportHandler.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.fragment.cover.bean.CoverTemplateResult;
import com.pelvovik.fragment.cover.bean.Result;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.utils.PathUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CoverHelper {

    private static final String TAG = "CoverHelper";

    /**
     * Returns null, meaning no mask, when there is no config or when the two aspect ratios compare
     * exactly equal as floats.
     */
    public static Result getShadowResult(float asp, CoverConfig coverInfo) {
        if (coverInfo == null) return null;

        float asp2 = coverInfo.getAsp();

        if (asp == asp2) return null;

        Bitmap bitmap;
        // The canvas is 1280 wide for landscape and 720 wide otherwise, with height width/asp; for
        // example asp 16/9 gives 1280x720, and asp 0.5625 gives 720x1280.
        if (asp > 1) {
            bitmap = Bitmap.createBitmap(1280, (int) (1280 / asp), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(720, (int) (720 / asp), Bitmap.Config.ARGB_8888);
        }
        Rect clipRect = new Rect();
        // From here on clipRect is treated as the part of the canvas kept for the template's
        // aspect asp2; everything outside it is painted black below.
        MiscUtils.fixClipRect(asp2, bitmap.getWidth(), bitmap.getHeight(), clipRect);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        // Each of the four sides is filled only if clipRect stops short of that edge, so a clip
        // rect covering the whole canvas draws no bars.
        if (clipRect.left > 0) {
            Rect left = new Rect(0, 0, clipRect.left, bitmap.getHeight());
            canvas.drawRect(left, paint);
        }
        if (clipRect.right < bitmap.getWidth()) {
            Rect right = new Rect(clipRect.right, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRect(right, paint);
        }
        if (clipRect.top > 0) {
            Rect top = new Rect(0, 0, bitmap.getWidth(), clipRect.top);
            canvas.drawRect(top, paint);
        }
        if (clipRect.bottom < bitmap.getHeight()) {
            Rect bottom = new Rect(0, clipRect.bottom, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRect(bottom, paint);
        }

        // Pixel bounds become fractions of the canvas; for example a left edge at 160 on a
        // 1280-wide canvas becomes 0.125.
        RectF clipRectF = new RectF(clipRect.left * 1.0f / bitmap.getWidth(), clipRect.top * 1.0f / bitmap.getHeight(), clipRect.right * 1.0f / bitmap.getWidth(), clipRect.bottom * 1.0f / bitmap.getHeight());

        return new Result(bitmap, clipRectF);
    }


    /**
     * 添加封面模板
     *
     * @param asp
     * @param endTime
     * @param vvFactory
     * @param videoView
     * @param coverTemplateInfo
     */
    public static CoverTemplateResult apply(float asp, int endTime, VirtualVideo vvFactory, VirtualVideoView videoView, CoverTemplateInfo coverTemplateInfo, int width, int height) {
        List<WordInfoExt> oldList = new ArrayList<>();
        List<StickerInfo> stickerInfos = new ArrayList<>();

        // The template config that matches the preview aspect; the shadow, captions and stickers
        // all come from it.
        CoverConfig coverInfo = coverTemplateInfo.getDst(asp);

        String shadowPath = null;
        RectF shadowRectF = null;

        Result shadowResult = getShadowResult(asp, coverInfo);
        if (shadowResult != null) {
            Bitmap bitmap = shadowResult.getBitmap();
            shadowPath = PathUtils.getTempFileNameForSdcard("temp_shadow", "png");
            try {
                // A failed save is only printed; the bitmap is recycled in either case because
                // only the file and the clip fractions are used afterwards.
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, shadowPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap.recycle();

            shadowRectF = shadowResult.getClipRectF();
        }

        List<TemplateWordExt> templateWordExtList = coverInfo.getWordExtList();
        int size = templateWordExtList.size();
        for (int i = 0; i < size; i++) {
            TemplateWordExt templateWordExt = templateWordExtList.get(i);
            // Template data is copied, so the template's own caption definitions stay unchanged
            // when this instance is positioned and registered.
            WordInfoExt wordInfoExt = templateWordExt.getData(coverTemplateInfo.getPath()).copy();

            wordInfoExt.setCoverTemplate(true);
            wordInfoExt.setVirtualVideo(vvFactory, videoView);
            wordInfoExt.registeredCaption();
            wordInfoExt.setTimeline(0, endTime);
            wordInfoExt.setPreviewAsp(asp);
            wordInfoExt.recoverBubble();
            // Each caption spans 0 to endTime on the timeline and is registered with the given
            // video before its layout is adjusted.
            wordInfoExt.getCaptionItem().setDuration(0);

            if (shadowRectF != null) {
                // With a mask present, the caption's relative rect is moved into the open area so
                // that it does not sit under the black bars.
                RectF fixRectF = fixClip(shadowRectF, wordInfoExt.getShowRectF());
                wordInfoExt.refreshShow(new RectF(fixRectF));
            }
            oldList.add(wordInfoExt);
        }

        List<TemplateSticker> templateStickers = coverInfo.getStickerList();
        int sizeSticker = templateStickers.size();
        if (sizeSticker > 0) {
            for (int i = 0; i < sizeSticker; i++) {
                TemplateSticker templateSticker = templateStickers.get(i);
                StickerInfo stickerInfo = templateSticker.getData(coverTemplateInfo.getPath()).copy();
                stickerInfo.setTimelineRange(0, endTime);
                stickerInfo.setPreviewAsp(asp);

                // The sticker rect is relative, like the caption rect; it is remapped into the
                // open area when there is a mask and is then scaled to pixels, for example left
                // 0.1 times width 720 gives 72.
                RectF rectrecoverF = stickerInfo.getRectOriginal();
                RectF fixRectF = new RectF(rectrecoverF);
                if (shadowRectF != null) {
                    fixRectF = fixClip(shadowRectF, rectrecoverF);
                }
                RectF rectF = new RectF(fixRectF.left * width, fixRectF.top * height, fixRectF.right * width, fixRectF.bottom * height);
                stickerInfo.setRectOriginal(rectF);
                stickerInfo.setParent(width, height);
                stickerInfos.add(stickerInfo);
            }

            // Export runs only when the config has at least one sticker; it uses the same pixel
            // size as the rects set above.
            StickerExportHandler stickerExportHandler = new StickerExportHandler(videoView.getContext(), stickerInfos, width, height);
            stickerExportHandler.export(vvFactory);

        }
        return new CoverTemplateResult(shadowPath, oldList, stickerInfos);
    }

    /**
     * 计算绘制时所需要使用的绝对的显示位置
     *
     * @param parentRecoverF
     * @param child          子项的相对位置
     * @return 相对父辈的绝对位置
     */
    private static RectF fixClip(RectF parentRecoverF, RectF child) {
        // Example: parent (0, 0.125, 1, 0.875) and a child top of 0.5 give y = 0.125 + 0.5 * 0.75
        // = 0.5, while a child top of 0 lands on the parent's top at 0.125.
        float parentWidth = parentRecoverF.width();
        float parentHeight = parentRecoverF.height();

        float x = parentRecoverF.left + (child.left * parentWidth);
        float y = parentRecoverF.top + (child.top * parentHeight);

        float r = parentRecoverF.left + (child.right * parentWidth);
        float b = parentRecoverF.top + (child.bottom * parentHeight);

        return new RectF(x, y, r, b);
    }




    /**
     * 重新注册并刷新设置了字号的封面字幕
     */
    public static void fixFontSize(MediaCoverInfo mediaCoverInfo) {
        List<WordInfoExt> wordInfoExts = mediaCoverInfo.getCoverTemplateWordExtList();
        // A cover without template captions is left untouched; only captions flagged by isFontSize
        // are re-registered and refreshed.
        if(wordInfoExts == null) return;
        int size = wordInfoExts.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt wordInfoExt = wordInfoExts.get(i);
            if(wordInfoExt.isFontSize()){
                wordInfoExt.registeredCaption();
                wordInfoExt.getCaption().refresh(false, true);
            }
        }
    }

}
