package com.pelvovik.model.template;

/**
 * 模板素材位的限制: any media, only a picture, or only a video.
 */
public enum LockingType {
    LockingNone, LockingImage, LockingVideo
}
