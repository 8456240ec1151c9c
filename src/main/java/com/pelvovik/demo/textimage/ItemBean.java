/*
 * Holds one sentence of a text-to-pictures job. The id and content are fixed at construction. The
 * picture path, speech path, scene, timed speech and recognised text are filled in later through
 * setters, and each stays null until its setter runs.
 */
package com.pelvovik.demo.textimage;

import com.alvaza.models.Scene;
import com.pelvovik.whisper.ResultText;

/**
 * 文字配图的一句: the sentence, its picture and speech, and (once all are done) its scene, its
 * timed speech and its subtitle.
 */
public class ItemBean {
    /**
     * Fixed at construction; nothing here checks that it is unique among items.
     */
    private final int id;
    private final String content;
    /**
     * Both paths stay null until their setter runs, so readers must expect null before the picture
     * or speech is ready.
     */
    private String bg, soundPath;
    private Scene scene;
    private ExtSoundInfo soundInfo;
    private ResultText resultText;

    public ItemBean(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public ExtSoundInfo getSoundInfo() {
        return soundInfo;
    }

    public void setSoundInfo(ExtSoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    public ResultText getResultText() {
        return resultText;
    }

    public void setResultText(ResultText resultText) {
        this.resultText = resultText;
    }
}
