/*
 * Implements ITransition with an id fixed by the constructor and a transition type field, each
 * returned unchanged by its getter.
 */
package com.alvaza.models.internal;

import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;

public class TransitionImpl implements ITransition {
    private TransitionType transitionType;
    private int id;

    public TransitionImpl(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public TransitionType getTransitionType() {
        return transitionType;
    }
}
