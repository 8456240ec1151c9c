// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.custom;

/** Shared colours. */
public class Res {
    public static final int DeepRed = 0xFFE53935, DeepBlue = 0xFF396BFF, LightBlue = 0xFF7C9DFF;
}
