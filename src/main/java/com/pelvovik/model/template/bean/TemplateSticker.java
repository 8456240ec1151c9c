package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.Utils;

import java.io.File;

/**
 * 模板贴纸: a picture of a template (a file in its folder), placed by a rect in 0..1.
 */
public class TemplateSticker {
    private final String file;
    private final RectF rect;

    public TemplateSticker(String file, RectF rect) {
        this.file = file;
        this.rect = rect;
    }

    public StickerInfo getData(String folder) {
        StickerInfo info = new StickerInfo();
        info.setId(Utils.getId());
        info.setPath(new File(folder, file).getPath());
        info.setRectOriginal(rect);
        return info;
    }
}
