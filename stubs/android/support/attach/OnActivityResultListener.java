// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.attach;

import android.content.Intent;

/** Receives the results that android.support.tool.Activity dispatches. */
public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
