// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

/** RelativeLayout.LayoutParams with chaining setters. */
public class Pos extends android.widget.RelativeLayout.LayoutParams {
    public static final int MATCH = -1, CONTENT = -2;

    public Pos() {
        this(CONTENT, CONTENT);
    }

    public Pos(int w, int h) {
        super(w, h);
    }

    public Pos left(int m) {
        leftMargin = m;
        return this;
    }

    public Pos top(int m) {
        topMargin = m;
        return this;
    }

    public Pos bottom(int m) {
        bottomMargin = m;
        return this;
    }

    public Pos margin(int m) {
        return margin(m, m, m, m);
    }

    public Pos margin(int l, int t, int r, int b) {
        setMargins(l, t, r, b);
        return this;
    }

    public Pos toCenter() {
        addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
        return this;
    }

    public Pos toHCenter() {
        addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
        return this;
    }

    public Pos toBottom(int m) {
        addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomMargin = m;
        return this;
    }

    public Pos toTop(int m) {
        addRule(android.widget.RelativeLayout.ALIGN_PARENT_TOP);
        topMargin = m;
        return this;
    }
}
