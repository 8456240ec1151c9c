/*
 * Groups effects applied together in insertion order and, once built, keeps the resources made
 * from them.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.PipEffectResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Several effects applied together, in list order.
 */
public class EffectMultiple implements Pip {
    private final List<EffectInfo> list = new ArrayList<>();
    private List<PipEffectResource> internal;

    public EffectMultiple add(EffectInfo info) {
        list.add(info);
        return this;
    }

    /**
     * The live list; adding to it has the same effect as add.
     */
    public List<EffectInfo> getList() {
        return list;
    }

    public boolean hasData() {
        return !list.isEmpty();
    }

    public void bindInternalObject(List<PipEffectResource> resources) {
        internal = resources;
    }

    /** The first effect built, which later pips are inserted next to. */
    @Override
    public VisualM getInsertAtImp() {
        // Walks the resources in order and returns the first one that has a node; null when
        // nothing is bound or none is built yet.
        if (internal != null) {
            for (PipEffectResource r : internal) {
                if (r.getInsertAtImp() != null) {
                    return r.getInsertAtImp();
                }
            }
        }
        return null;
    }
}
