// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

/** A plain coloured box or spacer. */
public class Panel extends View {

    public Panel(Context context) {
        super(context);
    }

    public Panel back(int color) {
        setBackgroundColor(color);
        return this;
    }

    public Panel back(Drawable d) {
        setBackground(d);
        return this;
    }

    /** The second drawable shows while selected. */
    public Panel back(Drawable normal, Drawable selected) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{}, normal);
        setBackground(states);
        return this;
    }

    public Panel pos(ViewGroup.LayoutParams p) {
        setLayoutParams(p);
        return this;
    }
}
