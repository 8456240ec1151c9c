/*
 * Immutable entry of the cloud clip library, built by SortModelEx.getMaterial from each JSON list
 * item: the clip's name, its cover picture and the clip file.
 */
package com.pelvovik.model;

/**
 * 素材库 (cloud videos): a clip with its cover.
 */
public class MaterialLibrary {
    private final String name;
    private final String cover;
    private final String file;

    public MaterialLibrary(String name, String cover, String file) {
        this.name = name;
        this.cover = cover;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getFile() {
        return file;
    }
}
