/*
 * Single instance for the effect folder under the SDK root; init creates that folder.
 */
package com.dalrivio.publik.utils;

/**
 * 特效资源
 */
public class EffectManager extends ResourceFolder {
    private static final EffectManager INSTANCE = new EffectManager();

    private EffectManager() {
        super("effect");
    }

    public static EffectManager getInstance() {
        return INSTANCE;
    }
}
