// Stand-in for the engine's native library loader (the renderer and codecs are native code, which
// this build does not have). Reports honestly that no native engine is loaded, so the GL recorder
// view (RecorderPreviewView) refuses to start; RecorderCore's stand-in takes its place.
package belveza;

public final class NativeInitializer {
    private NativeInitializer() {
    }

    public static boolean isInitialized() {
        return false;
    }
}
