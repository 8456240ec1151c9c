package com.alvaza.recorder;

/**
 * A recorder failure with its RecorderError code, for example -4 while already recording.
 */
public class RecorderException extends Exception {
    private final int code;

    public RecorderException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
