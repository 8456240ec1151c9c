package com.alvaza.models;

/**
 * Edge settings of a masked composite: how much light wraps the edge and the smoothing spread.
 */
public class ExtraDrawMaskFilterConfig {
    public float lightWrapping;
    public float sigmaSpace;
}
