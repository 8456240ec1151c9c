/*
 * Read-only view of an effect: its colour, duration and id.
 */
package com.alvaza.models.customfilter;

public interface IEffect {
    int getColor();

    float getDuration();

    int getId();
}
