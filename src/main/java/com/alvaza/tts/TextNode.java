package com.alvaza.tts;

/**
 * A word or sentence of spoken text and when it is spoken (seconds).
 */
public class TextNode {
    private final float start;
    private final float end;
    private final String text;

    public TextNode(float start, float end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }
}
