/*
 * Holds one speech request and renders it as an SSML document through toString. The text, voice
 * and locale are escaped into that document, and the pitch becomes a signed percentage.
 */
package com.alvaza.tts.model;

import android.text.TextUtils;

/**
 * A speech request: the text, the voice (short name, locale and pitch), whether word timings are
 * wanted.
 */
public class SSML {
    private final String text;
    private final String voice;
    private final String locale;
    private final float pitch;
    private final boolean wordBoundary;

    private SSML(Builder b) {
        text = b.text;
        voice = b.voice;
        locale = b.locale;
        pitch = b.pitch;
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
        // The pitch maps to a percentage offset from 0.5: 0.7 gives +20%, 0.5 gives +0% and 0
        // gives -50%. Locale.US keeps the digits ASCII whatever the device locale is.
        return "<speak version='1.0' xmlns='http://www.w3.org/2001/10/synthesis' xml:lang='" + escape(locale) + "'>"
                + "<voice name='" + escape(voice) + "'><prosody pitch='" + String.format(java.util.Locale.US, "%+d%%",
                Math.round((pitch - 0.5f) * 100)) + "'>" + escape(text) + "</prosody></voice></speak>";
    }

    private static String escape(String s) {
        // A null value becomes an empty string. Escaping quotes and apostrophes keeps values
        // inside the single-quoted attributes.
        return s == null ? "" : TextUtils.htmlEncode(s);
    }

    public static class Builder {
        /**
         * The locale defaults to en-US and the pitch to 0.5, so a request without voice settings
         * keeps the voice's own pitch.
         */
        private String text, voice, locale = "en-US";
        private float pitch = 0.5f;
        private boolean wordBoundary;

        public Builder synthesisText(String text) {
            this.text = text;
            return this;
        }

        public Builder voice(String shortName, String locale) {
            this.voice = shortName;
            // A null locale keeps the current one, which is en-US unless set earlier.
            if (locale != null) {
                this.locale = locale;
            }
            return this;
        }

        /** 0..1 as a TTSItem's pitch: 0.5 the voice's own, 0 and 1 half of it lower and higher. */
        public Builder pitch(float pitch) {
            this.pitch = pitch;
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
