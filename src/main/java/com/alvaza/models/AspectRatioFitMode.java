/*
 * Choices for fitting a picture: ignore, keep, or keep-and-expand its aspect ratio.
 */
package com.alvaza.models;

public enum AspectRatioFitMode {
    IGNORE_ASPECTRATIO, KEEP_ASPECTRATIO, KEEP_ASPECTRATIO_EXPANDING
}
