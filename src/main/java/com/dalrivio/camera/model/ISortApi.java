package com.dalrivio.camera.model;

/**
 * 分类 of a catalogue: its id, name and icons for the checked and the plain state (the local
 * "none" entry has no name and keeps drawable ids as icons).
 */
public class ISortApi {
    private final String id;
    private final String iconP;
    private final String iconN;
    private String name;

    public ISortApi(String id, String iconP, String iconN) {
        this.id = id;
        this.iconP = iconP;
        this.iconN = iconN;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconP() {
        return iconP;
    }

    public String getIconN() {
        return iconN;
    }
}
