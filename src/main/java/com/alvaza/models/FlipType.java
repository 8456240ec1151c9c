/*
 * Mirroring choices for a picture: none, horizontal, vertical, or both.
 */
package com.alvaza.models;

public enum FlipType {
    FLIP_NONE, FLIP_HORIZONTAL, FLIP_VERTICAL, FLIP_BOTH
}
