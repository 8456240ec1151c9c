package com.pelvovik.whisper;

/**
 * 识别结果: one subtitle line with its time on the timeline (ms) and its text size.
 */
public class ResultText {
    private final int id;
    private final String text;
    private final int start, end;
    private float textSize;

    public ResultText(int id, String text, int start, int end) {
        this.id = id;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
