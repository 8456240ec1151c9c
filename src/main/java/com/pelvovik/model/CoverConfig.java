/*
 * One aspect version of a cover template: a fixed w/h ratio and two live lists that callers fill
 * with its captions and stickers.
 */
package com.pelvovik.model;

import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面模板的一种比例: its aspect (w/h), captions and stickers.
 */
public class CoverConfig {
    private final float asp;
    private final List<TemplateWordExt> wordExtList = new ArrayList<>();
    private final List<TemplateSticker> stickerList = new ArrayList<>();

    public CoverConfig(float asp) {
        this.asp = asp;
    }

    public float getAsp() {
        return asp;
    }

    public List<TemplateWordExt> getWordExtList() {
        return wordExtList;
    }

    public List<TemplateSticker> getStickerList() {
        return stickerList;
    }
}
