/*
 * Holds animations that play together; the constructor copies the given list, null gives an empty
 * group, and getAnimations returns the live list.
 */
package com.alvaza.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Animations played together on a media.
 */
public class AnimationGroup {
    private final List<AnimationObject> animations = new ArrayList<>();

    public AnimationGroup(List<AnimationObject> animations) {
        if (animations != null) {
            this.animations.addAll(animations);
        }
    }

    public List<AnimationObject> getAnimations() {
        return animations;
    }
}
