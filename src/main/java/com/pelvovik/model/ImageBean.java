package com.pelvovik.model;

/**
 * 图片素材 (book styles): a picture with a name.
 */
public class ImageBean {
    private final String name;
    private final String file;

    public ImageBean(String name, String file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }
}
