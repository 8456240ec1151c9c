// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.attach;

/** A callback that receives a value and answers one of the same type. */
public interface CallBack<T> {
    T run(T data);
}
