package com.alvaza.recorder.modal;

/**
 * The frames drawn over the camera picture. A shot with an overlay is cut from the rendered frame
 * instead of the camera's own picture.
 */
public class OverlayConfig {
    private Frame primaryLayer;
    private Frame secondaryLayer;

    public Frame getPrimaryLayer() {
        return primaryLayer;
    }

    public Frame getSecondaryLayer() {
        return secondaryLayer;
    }
}
