package com.alvaza.models;

/**
 * An image laid over the video as a pip (a picture-effect image).
 */
public class PEImageObject extends MediaObject {
    public PEImageObject(String path) throws com.alvaza.exception.InvalidArgumentException {
        super(path);
    }
}
