/*
 * Copies the look of one media onto another by reading each setting from src and handing it to
 * dst, all in one static method that keeps no state of its own.
 */
package com.pelvovik.utils.helper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

/**
 * 复制素材设置: the look of one media (flip, angle, level, filters, effects, animations, mask) onto
 * another.
 */
public class CopyHelper {

    public static void copy(MediaObject dst, MediaObject src) {
        dst.setFlipType(src.getFlipType());
        dst.setShowAngle(src.getShowAngle());
        dst.setMixFactor(src.getMixFactor());
        dst.setAudioMute(src.isAudioMute());
        dst.setAlpha(src.getAlpha());
        try {
            // If the filter change throws, the error is only logged and the effects, animations
            // and mask are still copied.
            dst.changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        dst.setEffectInfos(src.getEffectInfos());
        dst.setAnimGroupList(src.getAnimGroupList());
        dst.setMaskObject(src.getMaskObject());
    }
}
