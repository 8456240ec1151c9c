package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文字片段: a line of text with its begin and end on the timeline (seconds), and, once laid out,
 * the caption it is shown as.
 */
public class TextNode implements Parcelable {
    private final float begin, end;
    private final String text;
    private transient WordInfoExt word;

    public TextNode(float begin, float end, String text) {
        this.begin = begin;
        this.end = end;
        this.text = text;
    }

    public float getBegin() {
        return begin;
    }

    public float getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public WordInfoExt getWordExt() {
        return word;
    }

    public void setWord(WordInfoExt word) {
        this.word = word;
    }

    public TextNode copy() {
        TextNode node = new TextNode(begin, end, text);
        node.word = word;
        return node;
    }

    /** The same line: shown by the same caption (or, before it has one, of the same time and text). */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TextNode)) {
            return false;
        }
        TextNode node = (TextNode) o;
        return word != null ? word == node.word
                : node.word == null && begin == node.begin && end == node.end && java.util.Objects.equals(text, node.text);
    }

    @Override
    public int hashCode() {
        return word != null ? System.identityHashCode(word) : java.util.Objects.hash(begin, end, text);
    }

    protected TextNode(Parcel in) {
        this(in.readFloat(), in.readFloat(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(begin);
        dest.writeFloat(end);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextNode> CREATOR = new Creator<TextNode>() {
        @Override
        public TextNode createFromParcel(Parcel in) {
            return new TextNode(in);
        }

        @Override
        public TextNode[] newArray(int size) {
            return new TextNode[size];
        }
    };
}
