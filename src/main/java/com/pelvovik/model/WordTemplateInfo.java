package com.pelvovik.model;

/**
 * 文字模板 (动态贴纸): a caption made from a text template; it behaves like a caption.
 */
public class WordTemplateInfo extends WordInfoExt {

    public WordTemplateInfo(String text) {
        super(text);
    }

    @Override
    public WordTemplateInfo copy() {
        WordTemplateInfo info = new WordTemplateInfo(getText());
        copyTo(info);
        return info;
    }
}
