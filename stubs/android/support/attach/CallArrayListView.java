// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.attach;

import android.view.View;
import android.view.ViewGroup;

/** Makes the item view for one position of a list-backed view. */
public interface CallArrayListView<T> {
    View run(int position, android.support.tool.ArrayList<T> list, ViewGroup parent);
}
