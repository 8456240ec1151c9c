package com.pelvovik.model;

import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 书页: a page (scene) and the captions and text templates bound to it.
 */
public class PageInfo {
    private final Scene scene;
    private final List<WordInfoExt> wordList = new ArrayList<>();

    public PageInfo(Scene scene) {
        this.scene = scene;
    }

    public Scene getScene() {
        return scene;
    }

    public void addWordList(ArrayList<WordInfoExt> list) {
        wordList.addAll(list);
    }

    public void addWordTemplateList(ArrayList<WordTemplateInfo> list) {
        wordList.addAll(list);
    }

    /** The page's first text, or null. */
    public String getText() {
        return wordList.isEmpty() ? null : wordList.get(0).getText();
    }
}
