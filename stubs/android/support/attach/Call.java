// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.attach;

/** A callback that receives one value. */
public interface Call<T> {
    void run(T obj);
}
