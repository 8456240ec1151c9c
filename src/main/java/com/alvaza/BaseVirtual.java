package com.alvaza;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.List;

/**
 * Owner of an editor graph laid out as: main video, marker 2, pips, marker 4, effects, marker 3.
 * Pips are inserted before marker 4 and effects before marker 3.
 */
public abstract class BaseVirtual {
    /** A width x height in pixels. */
    public static class Size extends EnhanceVideoEditor.RenderSize {
        public Size(int width, int height) {
            super(width, height);
        }

        public Size(EnhanceVideoEditor.PreviewSize size) {
            super(size.width, size.height);
        }
    }

    protected final EnhanceVideoEditor editor = new EnhanceVideoEditor();
    private final MGroup mainEnd = new MGroup(), pipEnd = new MGroup(), effectEnd = new MGroup();
    private boolean pipMode = true;

    public EnhanceVideoEditor getEditor() {
        return editor;
    }

    public boolean isEnablePipMode() {
        return pipMode;
    }

    public void setEnablePipMode(boolean enable) {
        pipMode = enable;
    }

    /** Empties the graph and puts the three markers back. */
    protected void resetGraph() {
        editor.clear();
        editor.add(mainEnd);
        editor.add(pipEnd);
        editor.add(effectEnd);
    }

    /** Marker 2 ends the main video, 4 the pips, 3 the effects. */
    public VisualM getInsertAt(int which) {
        switch (which) {
            case 2:
                return mainEnd;
            case 3:
                return effectEnd;
            default:
                return pipEnd;
        }
    }

    /** The node right after a marker (the next marker when nothing is between). */
    public VisualM getInsertAtAfter(int which) {
        List<M> nodes = editor.getNodes();
        int i = nodes.indexOf(getInsertAt(which));
        for (int j = i + 1; i >= 0 && j < nodes.size(); j++) {
            if (nodes.get(j) instanceof VisualM) {
                return (VisualM) nodes.get(j);
            }
        }
        return getInsertAt(which);
    }
}
