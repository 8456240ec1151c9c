/*
 * Holds the path of a spoken file together with the language id, voice service name and locale it
 * was spoken with, none of which can change after construction.
 */
package com.pelvovik.fragment.subtitle.tts;

/**
 * 已合成: the file spoken for a text with a voice.
 */
public class ItemCache {
    private final String path;
    private final String sortId;
    private final String shortName;
    private final String locale;

    public ItemCache(String path, String sortId, String shortName, String locale) {
        this.path = path;
        this.sortId = sortId;
        this.shortName = shortName;
        this.locale = locale;
    }

    public String getPath() {
        return path;
    }

    public String getSortId() {
        return sortId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLocale() {
        return locale;
    }
}
