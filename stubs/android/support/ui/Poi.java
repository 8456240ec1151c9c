// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.view.Gravity;

/** LinearLayout.LayoutParams with chaining setters. */
public class Poi extends android.widget.LinearLayout.LayoutParams {

    public Poi() {
        this(Pos.CONTENT, Pos.CONTENT);
    }

    public Poi(int w, int h) {
        super(w, h);
    }

    public Poi(int w, int h, float weight) {
        super(w, h, weight);
    }

    public Poi left(int m) {
        leftMargin = m;
        return this;
    }

    public Poi top(int m) {
        topMargin = m;
        return this;
    }

    public Poi right(int m) {
        rightMargin = m;
        return this;
    }

    public Poi bottom(int m) {
        bottomMargin = m;
        return this;
    }

    public Poi margin(int m) {
        return margin(m, m, m, m);
    }

    public Poi margin(int l, int t, int r, int b) {
        setMargins(l, t, r, b);
        return this;
    }

    public Poi toHCenter() {
        gravity = (gravity == -1 ? 0 : gravity) | Gravity.CENTER_HORIZONTAL;
        return this;
    }

    public Poi toVCenter() {
        gravity = (gravity == -1 ? 0 : gravity) | Gravity.CENTER_VERTICAL;
        return this;
    }
}
