/*
 * Holds one segment of text to be spoken. Its text, item text length and delay before the next
 * segment are fixed by the constructor. The TextNode list, audio path and start/end time line are
 * filled in afterwards through setters. Until setTimeLine is called, both time values read as 0.
 */
package com.pelvovik.demo.textToSpeech.bean;

import com.alvaza.tts.TextNode;

import java.util.List;

public class ChildBean {

    private List<TextNode> list;
    private String text;

    private String audioPath;

    private float nNextDelay;
    private float nLineStart;
    private float nLineEnd;
    private int nItemTextLength;

    public ChildBean(String text, int nItemTextLength, float nNextDelay) {
        this.text = text;
        this.nItemTextLength = nItemTextLength;
        this.nNextDelay = nNextDelay;
    }

    public List<TextNode> getList() {
        return list;
    }

    public void setList(List<TextNode> list) {
        this.list = list;
    }

    public int getItemTextLength() {
        return nItemTextLength;
    }

    public String getText() {
        return text;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public float getLineEnd() {
        return nLineEnd;
    }

    public float getLineStart() {
        return nLineStart;
    }

    /**
     * Start and end are only ever set together, so a caller cannot update one and leave the other
     * stale.
     */
    public void setTimeLine(float nLineStart, float nLineEnd) {
        this.nLineStart = nLineStart;
        this.nLineEnd = nLineEnd;
    }

    public float getNextDelay() {
        return nNextDelay;
    }

    @Override
    public String toString() {
        // Leaves out the TextNode list and the item text length.
        return "ChildBean{" +
                ", nNextDelay=" + nNextDelay +
                ", nLineStart=" + nLineStart +
                ", nLineEnd=" + nLineEnd +
                ", text='" + text + '\'' +
                ", audioPath='" + audioPath + '\'' +
                '}';
    }

}
