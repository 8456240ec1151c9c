// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

/** android.util.SparseArray with add(key, value). */
public class SparseArray<T> extends android.util.SparseArray<T> {

    public void add(int key, T value) {
        put(key, value);
    }
}
