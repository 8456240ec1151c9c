// Stand-in for the engine's native view extension that holds the visuals a preview shows. It
// keeps them in a list; nothing is drawn.
package extview;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class ExtVirtualView {
    private final List<VisualM> visuals = new ArrayList<>();

    public boolean addVisual(VisualM visual, boolean cleanTask) {
        return visual != null && !visuals.contains(visual) && visuals.add(visual);
    }

    public boolean replaceVisual(VisualM src, VisualM dst, boolean keepSrcDirection, boolean cleanTask) {
        int i = visuals.indexOf(src);
        if (i < 0 || dst == null) {
            return false;
        }
        visuals.set(i, dst);
        return true;
    }

    public List<VisualM> getVisuals() {
        return visuals;
    }

    public void reset() {
        visuals.clear();
    }

    public void release() {
        visuals.clear();
    }
}
