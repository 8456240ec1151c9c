package com.alvaza.models;

/**
 * SLOW..REVERSE must stay together and in this order: every constant between them is a time
 * effect.
 */
public enum EffectType {
    AWAKENE, HEARTBEAT, TREMBLE, SPOTLIGHT, SLOW, REPEAT, REVERSE
}
