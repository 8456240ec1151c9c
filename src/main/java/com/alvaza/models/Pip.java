package com.alvaza.models;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * Something laid over the main video (picture-in-picture media, effect, particle, doodle,
 * caption). Its insert point is the node others are inserted next to.
 */
public interface Pip {
    VisualM getInsertAtImp();
}
