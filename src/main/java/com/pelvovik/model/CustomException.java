package com.pelvovik.model;

/**
 * A task's failure with its code (e.g. 4 no free quota, 5 no secret id, 6 export failed, 7
 * cancelled, 8 recognition failed).
 */
public class CustomException extends Exception {
    private final int code;

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
