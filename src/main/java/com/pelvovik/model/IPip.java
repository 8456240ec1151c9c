package com.pelvovik.model;

import com.alvaza.models.Pip;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 画中画层: one overlay of the edit on the timeline (ms), and the engine object that shows it.
 */
public interface IPip extends Pip {
    Pip getPip();

    int getId();

    int getStart();

    int getEnd();

    IPip copy();

    @Override
    default VisualM getInsertAtImp() {
        Pip pip = getPip();
        return pip == null || pip == this ? null : pip.getInsertAtImp();
    }
}
