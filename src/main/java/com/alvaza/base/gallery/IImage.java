package com.alvaza.base.gallery;

/**
 * A picture or video of the gallery.
 */
public interface IImage {
    String getDataPath();
}
