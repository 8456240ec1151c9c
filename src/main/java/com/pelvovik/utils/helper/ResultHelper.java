/*
 * Fits a picture-in-picture display rect to a target aspect around the centre of src. It then
 * zooms the rect by how far src exceeds it, capped so that no side passes 1.
 */
package com.pelvovik.utils.helper;

import android.graphics.RectF;

import com.alvaza.utils.MiscUtils;

public class ResultHelper {
    /**
     * 获取合适的画面显示大小
     */
    public static RectF fixPipShowRectF(RectF src, RectF max, float ratio){
        float scale=max.width()/max.height();
        return fixReplacePipShowRectF(src,scale,ratio);
    }

    /**
     * Example with ratio 1, scale 2 and src 0.2,0.2,0.6,0.6: w is 0.4 and h is 0.4*1080/2/1080 =
     * 0.2, giving 0.2,0.3,0.6,0.5. zoomRatio is max(1, 2) = 2, below the cap min(2.5, 5) = 2.5, so
     * 2 goes to zoomRectF.
     */
    public static RectF fixReplacePipShowRectF(RectF src, float scale, float ratio){
        int exportVideoSize=(int)(1080/ratio);
        float w,h;
        if (scale>= 1f) {
            w = src.width();
            h = w * 1080 / scale /exportVideoSize;
        } else {
            h = src.height();
            w = h * exportVideoSize * scale /1080;
        }

        float left = src.centerX() - (w / 2.0f);
        float top = src.centerY() - (h / 2.0f);
        float right = left + w;
        float bottom = top + h;
        RectF showRectF = new RectF(left, top, right, bottom);

        float widthRatio = 1.0f / showRectF.width();
        float heightRatio = 1.0f / showRectF.height();
        float maxRatio = Math.min(widthRatio, heightRatio);
        float ratioWidth = src.width() / showRectF.width();
        float ratioHeight = src.height() / showRectF.height();
        float zoomRatio = Math.max(ratioWidth, ratioHeight);
        zoomRatio = Math.min(zoomRatio, maxRatio);
        if (zoomRatio != 1.0f) {
            showRectF = MiscUtils.zoomRectF(showRectF, zoomRatio, zoomRatio);
        }
        return showRectF;
    }
}
