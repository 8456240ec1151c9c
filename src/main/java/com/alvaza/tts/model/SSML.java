package com.alvaza.tts.model;

import android.text.TextUtils;

/**
 * A speech request: the text, the voice (short name and locale), whether word timings are wanted.
 */
public class SSML {
    private final String text;
    private final String voice;
    private final String locale;
    private final boolean wordBoundary;

    private SSML(Builder b) {
        text = b.text;
        voice = b.voice;
        locale = b.locale;
        wordBoundary = b.wordBoundary;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getText() {
        return text;
    }

    public boolean isWordBoundaryEnabled() {
        return wordBoundary;
    }

    /** The SSML document. */
    @Override
    public String toString() {
        return "<speak version='1.0' xmlns='http://www.w3.org/2001/10/synthesis' xml:lang='" + escape(locale) + "'>"
                + "<voice name='" + escape(voice) + "'>" + escape(text) + "</voice></speak>";
    }

    private static String escape(String s) {
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    public static class Builder {
        private String text, voice, locale = "en-US";
        private boolean wordBoundary;

        public Builder synthesisText(String text) {
            this.text = text;
            return this;
        }

        public Builder voice(String shortName, String locale) {
            this.voice = shortName;
            if (locale != null) {
                this.locale = locale;
            }
            return this;
        }

        public Builder wordBoundaryEnabled(boolean enabled) {
            wordBoundary = enabled;
            return this;
        }

        public SSML build() {
            return new SSML(this);
        }
    }
}
