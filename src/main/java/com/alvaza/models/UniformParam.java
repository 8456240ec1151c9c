/*
 * Pairs a shader parameter name with its float values and hands both unchanged to an effect config
 * on build.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * A named shader value of an effect.
 */
public class UniformParam {
    private final String name;
    private final float[] values;

    public UniformParam(String name, float... values) {
        this.name = name;
        // The varargs array is kept as passed, not copied.
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public void build(VisualM.EffectConfig config) {
        config.setParam(name, values);
    }
}
