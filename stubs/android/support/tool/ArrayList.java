// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.tool;

/** A java.util.ArrayList with a chaining add. */
public class ArrayList<T> extends java.util.ArrayList<T> {

    public ArrayList<T> a(T item) {
        add(item);
        return this;
    }
}
