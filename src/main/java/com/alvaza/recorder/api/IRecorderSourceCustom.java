package com.alvaza.recorder.api;

import com.alvaza.internal.view.GL2ViewBase;

/**
 * A recorder fed by a custom GL source instead of the camera: one call per drawn frame and per
 * audio buffer.
 */
public interface IRecorderSourceCustom {
    boolean initialize(GL2ViewBase view, int viewWidth, int viewHeight);

    void recycle();

    boolean videoEncodeAndTransmitBegin();

    boolean videoEncodeAndTransmitEnd();

    boolean audioEncodeAndTransmit(byte[] encodeData);

    boolean audioMixEncodeAndTransmit(int trackIndex, byte[] decoderData, float rightNowMs, int audioSize, int audioOffset);
}
