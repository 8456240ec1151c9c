package provider;

import com.alvaza.BaseVirtual;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.BackgroundConfig;

import java.util.List;

/**
 * The build context as the scene builder names it (see editor.EditorContext).
 */
public class EditorContext extends editor.EditorContext {
    public EditorContext(BaseVirtual virtual, List<Scene> scenes, BackgroundConfig backgroundConfig) {
        super(virtual, scenes, backgroundConfig);
    }
}
