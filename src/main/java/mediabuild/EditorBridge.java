package mediabuild;

import com.alvaza.BaseVirtual;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.BackgroundConfig;

import java.util.List;

public class EditorBridge {
    /**
     * The build context as the pip media builder names it (see editor.EditorContext).
     */
    public static class EditorContext extends provider.EditorContext {
        public EditorContext(BaseVirtual virtual, List<Scene> scenes, BackgroundConfig backgroundConfig) {
            super(virtual, scenes, backgroundConfig);
        }
    }
}
