// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/** A press ripple, over optional content. */
public class StyleRipple extends RippleDrawable {

    /** A ripple kept inside the view's bounds, with no content. */
    public StyleRipple(int pressColor) {
        super(ColorStateList.valueOf(pressColor), null, new ColorDrawable(0xFFFFFFFF));
    }

    /** Without a mask the ripple is clipped to the content. */
    public StyleRipple(int pressColor, Drawable content, Drawable mask) {
        super(ColorStateList.valueOf(pressColor), content, mask);
    }
}
