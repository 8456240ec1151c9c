package com.pelvovik.fragment.subtitle.tts;

/**
 * 音色: a voice's name, its service name (shortName) and language.
 */
public class ItemVoice {
    private final String name;
    private final String shortName;
    private final String locale;

    public ItemVoice(String name, String shortName, String locale) {
        this.name = name;
        this.shortName = shortName;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLocale() {
        return locale;
    }
}
