/*
 * Single shared handle on the SDK's "transition" resource folder, reached through getInstance().
 */
package com.dalrivio.publik.utils;

/**
 * 转场资源
 */
public class TransitionManager extends ResourceFolder {
    private static final TransitionManager INSTANCE = new TransitionManager();

    private TransitionManager() {
        super("transition");
    }

    public static TransitionManager getInstance() {
        return INSTANCE;
    }
}
