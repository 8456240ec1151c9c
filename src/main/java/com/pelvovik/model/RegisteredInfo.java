/*
 * Immutable record of an animation file once registered with the engine: the id the engine
 * returned, plus the two flags kok and paintMode fixed at registration and only read back here.
 */
package com.pelvovik.model;

/**
 * 已注册的动画: the id the engine gave an animation file.
 */
public class RegisteredInfo {
    private final int registerId;
    private final boolean kok;
    private final boolean paintMode;

    public RegisteredInfo(int registerId, boolean kok, boolean paintMode) {
        this.registerId = registerId;
        this.kok = kok;
        this.paintMode = paintMode;
    }

    public int getRegisterId() {
        return registerId;
    }

    public boolean isKok() {
        return kok;
    }

    public boolean isPaintMode() {
        return paintMode;
    }
}
