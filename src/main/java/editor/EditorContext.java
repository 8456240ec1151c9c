/*
 * Bundles the inputs of one build: the virtual video, its scenes and its background config, plus a
 * list of VideoObjects that starts empty. MediaSettings is built once, from the background config
 * and that same list object. Several getters return the same objects under different names.
 */
package editor;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.BackgroundConfig;
import com.alvaza.models.internal.MediaSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * What a build works on: the virtual video with its graph, its scenes and settings, and the
 * videos whose sound plays (filled by the build). provider.EditorContext and
 * mediabuild.EditorBridge.EditorContext are this same context.
 */
public class EditorContext {
    private final BaseVirtual virtual;
    private final List<Scene> scenes;
    private final BackgroundConfig backgroundConfig;
    private final List<VideoObject> videoObjects = new ArrayList<>();
    private final MediaSettings mediaSettings;

    public EditorContext(BaseVirtual virtual, List<Scene> scenes, BackgroundConfig backgroundConfig) {
        this.virtual = virtual;
        this.scenes = scenes;
        this.backgroundConfig = backgroundConfig;
        // Passes the list object itself, which is still empty at this point.
        this.mediaSettings = new MediaSettings(backgroundConfig, videoObjects);
    }

    public EnhanceVideoEditor getEditor() {
        // Asks the virtual video for its editor on each call instead of caching it.
        return virtual.getEditor();
    }

    public BaseVirtual getVirtual() {
        return virtual;
    }

    /**
     * Returns the same object as getVirtual, just as getGroupConfig returns the same config as
     * getBackgroundConfig.
     */
    public BaseVirtual getMainObject() {
        return virtual;
    }

    public BackgroundConfig getGroupConfig() {
        return backgroundConfig;
    }

    public BackgroundConfig getBackgroundConfig() {
        return backgroundConfig;
    }

    public MediaSettings getMediaSettings() {
        return mediaSettings;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public List<VideoObject> getVideoObjects() {
        // Returns the live list rather than a copy, so callers fill it directly.
        return videoObjects;
    }
}
