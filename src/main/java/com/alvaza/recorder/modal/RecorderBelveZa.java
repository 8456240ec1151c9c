package com.alvaza.recorder.modal;

import com.alvaza.models.internal.BelveZaInfoImpl;
import com.alvaza.models.internal.BelveZaTrack;
import com.alvaza.recorder.api.RecorderBelveZaCtrl;

/**
 * An AE template track drawn live over the camera by AeFrame, timed from its first visible draw
 * (timeOffset, in seconds of the draw clock).
 */
public class RecorderBelveZa extends BelveZaTrack implements RecorderBelveZaCtrl {
    boolean started;
    double timeOffset;

    RecorderBelveZa(BelveZaInfoImpl info) {
        super(info);
    }

    void setParameters(Parameters parameters) {
        setStartTime(parameters.startTime);
        setRepeat(parameters.repeat);
    }
}
