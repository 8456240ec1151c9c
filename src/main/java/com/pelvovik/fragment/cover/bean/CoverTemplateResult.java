/*
 * Carries what applying a cover template produced: a path plus the word and sticker lists, all
 * fixed at construction. The lists are stored and returned as the same references, so changes made
 * through the getters are seen by whoever built the result.
 */
package com.pelvovik.fragment.cover.bean;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

/**
 * 封面模板结果: the bars picture (or null) and the captions and stickers the template added.
 */
public class CoverTemplateResult {
    private final String shadowPath;
    private final List<WordInfoExt> wordList;
    private final List<StickerInfo> stickerList;

    public CoverTemplateResult(String shadowPath, List<WordInfoExt> wordList, List<StickerInfo> stickerList) {
        this.shadowPath = shadowPath;
        this.wordList = wordList;
        this.stickerList = stickerList;
    }


    public List<WordInfoExt> getWordList() {
        return wordList;
    }

    public List<StickerInfo> getStickerList() {
        return stickerList;
    }
}
