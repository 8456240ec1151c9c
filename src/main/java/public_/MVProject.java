/*
 * Immutable description of a template: its path, frame rate and image list are set once.
 */
package public_;

import java.util.ArrayList;
import java.util.List;

/**
 * An AE template on disk: its JSON file, frame rate and image files.
 */
public class MVProject {
    private final String aePath;
    private final int frameRate;
    private final List<String> imageFiles;

    public MVProject(String aePath, int frameRate, List<String> imageFiles) {
        this.aePath = aePath;
        this.frameRate = frameRate;
        // A null image list becomes an empty one, so getImageFiles never returns null; a list that
        // is passed in is kept as it is rather than copied.
        this.imageFiles = imageFiles == null ? new ArrayList<String>() : imageFiles;
    }

    public String getAEPath() {
        return aePath;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public List<String> getImageFiles() {
        return imageFiles;
    }
}
