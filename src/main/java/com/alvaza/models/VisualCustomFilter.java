/*
 * Wraps a fragment shader's text and lazily creates a single effect object for it, whose id comes
 * from the text's hash.
 */
package com.alvaza.models;

import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.internal.FilterEffectImpl;

import java.io.Serializable;

/**
 * A filter written by the app (shader text), registered with a preview view.
 */
public class VisualCustomFilter implements Serializable {
    private final String fragmentShader;
    /**
     * Transient, so after deserialisation it is null and gets rebuilt on first use.
     */
    private transient FilterEffectImpl internal;

    public VisualCustomFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    public IEffect getFilterInternl() {
        if (internal == null) {
            internal = new FilterEffectImpl();
            // A null shader gets id 0, and equal shader texts get equal ids.
            internal.setId(fragmentShader == null ? 0 : fragmentShader.hashCode());
        }
        return internal;
    }
}
