/*
 * Maps the recorder's integer result codes to named errors with a readable message.
 */
package com.alvaza.recorder;

/**
 * The recorder's result codes, as sent to the callbacks.
 */
public enum RecorderError {
    UNKNOWN(0, "Unknown error"),
    CAMERA(-2, "Camera open failed"),
    AUDIO(-3, "Audio recorder failed"),
    RECORDING(-4, "Recording..."),
    NO_SURFACE(-6, "No surface texture"),
    SHOT(-7, "Shot failed"),
    ENCODER(-16, "Encoder failed"),
    AUTH(-401, "Auth failed");

    public final int code;
    public final String message;

    RecorderError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * An unknown code gives UNKNOWN.
     */
    public static RecorderError fromCode(int code) {
        // The constants are scanned in declaration order, so codes must stay unique. For example,
        // -4 gives RECORDING, while 5 matches none and falls back to UNKNOWN (code 0).
        for (RecorderError e : values()) {
            if (e.code == code) return e;
        }
        return UNKNOWN;
    }
}
