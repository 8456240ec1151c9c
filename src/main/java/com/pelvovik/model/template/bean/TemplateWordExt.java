package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import com.pelvovik.model.WordInfoExt;

/**
 * 模板文字: a caption of a template, placed by a rect in 0..1.
 */
public class TemplateWordExt {
    private final String text;
    private final RectF rect;

    public TemplateWordExt(String text, RectF rect) {
        this.text = text;
        this.rect = rect;
    }

    /** The caption, its files under the template folder. */
    public WordInfoExt getData(String folder) {
        WordInfoExt info = new WordInfoExt(text);
        info.refreshShow(rect);
        return info;
    }
}
