package com.alvaza.models;

public interface EffectResourceStore {
    Object getData();

    void setData(Object data);

    /** The node the effect was built into, or null. */
    Object getBindObject();
}
