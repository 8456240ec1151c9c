/*
 * Single instance for the mask folder under the SDK root; init creates that folder.
 */
package com.dalrivio.publik.utils;

/**
 * 蒙版资源
 */
public class MaskManager extends ResourceFolder {
    private static final MaskManager INSTANCE = new MaskManager();

    private MaskManager() {
        super("mask");
    }

    public static MaskManager getInstance() {
        return INSTANCE;
    }
}
