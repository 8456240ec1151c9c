package mediabuild;

/**
 * The pip media builder's names for the builder package's helpers.
 */
public class PipSupport {
    public static class MediaObjectUpdater extends builder.MediaObjectUpdater {
    }

    public static class PipLayoutHelper extends builder.PipLayoutHelper {
    }
}
