// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.graphics.drawable.GradientDrawable;

/** A GradientDrawable with chaining setters; colour 0 is transparent. */
public class Style extends GradientDrawable {

    public Style(int color) {
        setColor(color);
    }

    public Style(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }

    public Style radius(int r) {
        setCornerRadius(r);
        return this;
    }

    /** Per corner: top-left, top-right, bottom-right, bottom-left. */
    public Style radius(int tl, int tr, int br, int bl) {
        setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return this;
    }

    public Style stroke(int width, int color) {
        setStroke(width, color);
        return this;
    }

    public Style stroke(int width, int color, int dashWidth, int dashGap) {
        setStroke(width, color, dashWidth, dashGap);
        return this;
    }
}
