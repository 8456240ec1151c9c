/*
 * Read-only view of a custom transition: its id and type.
 */
package com.alvaza.models.customfilter;

import com.alvaza.models.TransitionType;

public interface ITransition {
    int getId();

    TransitionType getTransitionType();
}
