// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.custom;

import android.content.Context;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/** A ScrollView around a vertical container; add(..) appends to the container. */
public class ScrollBox extends ScrollView {
    private final LinearLayout layoutContent;

    public ScrollBox(Context context) {
        super(context);
        addView(layoutContent = new LinearLayout(context).vertical(), new FrameLayout.LayoutParams(Poi.MATCH_PARENT, Poi.WRAP_CONTENT));
    }

    public ScrollBox add(View v, Poi p) {
        layoutContent.add(v, p);
        return this;
    }
}
