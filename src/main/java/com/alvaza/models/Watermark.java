package com.alvaza.models;

/**
 * A watermark image (an asset or file path) put on recordings.
 */
public class Watermark {
    private final String path;

    public Watermark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
