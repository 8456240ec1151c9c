/*
 * Holds the ordered keyframes of a media's animation, each pairing a rotation in degrees with an
 * engine AnimationObject.
 */
package com.pelvovik.model;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材动画: the keyframes bound to a media (rotation in degrees and the engine's frame).
 */
public class MediaAnimParam {
    private final List<IFrame> list = new ArrayList<>();

    public static class IFrame {
        private final float rotation;
        private final AnimationObject frame;

        public IFrame(float rotation, AnimationObject frame) {
            this.rotation = rotation;
            this.frame = frame;
        }

        public float getRotation() {
            return rotation;
        }
    }

    public List<IFrame> getList() {
        return list;
    }

    /**
     * Replaces the contents rather than the list object, so a reference obtained earlier from
     * getList sees the new frames; frames must be non-null, since addAll throws on null.
     */
    public void setList(List<IFrame> frames) {
        list.clear();
        list.addAll(frames);
    }
}
