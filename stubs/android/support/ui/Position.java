// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

/** Where an icon sits beside its label, or where tabs sit beside their pages. */
public enum Position {
    LEFT, TOP
}
