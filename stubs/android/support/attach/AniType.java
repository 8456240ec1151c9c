// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.attach;

/** How a CustomDialog's content enters: FROMBOTTOM slides it up from the bottom edge. */
public enum AniType {
    FROMBOTTOM
}
