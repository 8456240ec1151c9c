// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.graphics.drawable.StateListDrawable;

/** Rounded background in one colour, another while pressed. */
public class Selector extends StateListDrawable {

    public Selector(int normalColor, int pressedColor, int radius) {
        addState(new int[]{android.R.attr.state_pressed}, new Style(pressedColor).radius(radius));
        addState(new int[]{}, new Style(normalColor).radius(radius));
    }
}
