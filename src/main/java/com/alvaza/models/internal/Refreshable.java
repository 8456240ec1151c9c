/*
 * Single-method contract for objects that can be asked to refresh themselves.
 */
package com.alvaza.models.internal;

public interface Refreshable {
    void refresh();
}
