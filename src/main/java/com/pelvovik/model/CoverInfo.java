package com.pelvovik.model;

/**
 * 封面/角色: a picture with a name, chosen or not.
 */
public class CoverInfo {
    private final String name;
    private final String path;
    private boolean choose;

    public CoverInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isChoose() {
        return choose;
    }

}
