/*
 * Holds one visual filter's engine config together with a timeline span in ms, so it can be
 * handled as an IPip next to other overlays; offset shifts the span, and copy makes an independent
 * span over the same config object.
 */
package com.pelvovik.model;

import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;

/**
 * 滤镜 over a part of the timeline (ms).
 */
public class FilterInfo implements IPip {
    private final int id;
    private final VisualFilterConfig config;
    private int start, end;

    public FilterInfo(int id, VisualFilterConfig config, int start, int end) {
        this.id = id;
        this.config = config;
        this.start = start;
        this.end = end;
    }

    public VisualFilterConfig getConfig() {
        return config;
    }

    @Override
    public Pip getPip() {
        // No engine overlay backs a filter, so IPip's default getInsertAtImp yields null for it.
        return null;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public int getStartTime() {
        return start;
    }

    /**
     * Moves both ends by the same amount, so the length is kept; a negative ms moves it earlier,
     * e.g. 1000..3000 offset by -500 becomes 500..2500.
     */
    public void offset(int ms) {
        start += ms;
        end += ms;
    }

    @Override
    public FilterInfo copy() {
        return new FilterInfo(id, config, start, end);
    }
}
