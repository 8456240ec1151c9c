package com.pelvovik.model;

/**
 * 特效 of the catalogue: name, icon and the file to download.
 */
public class EffectFilterInfo {
    private final String name;
    private final String icon;
    private final String file;

    public EffectFilterInfo(String name, String icon, String file) {
        this.name = name;
        this.icon = icon;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getFile() {
        return file;
    }
}
