// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.view.Gravity;

/** An icon beside (LEFT) or above (TOP) a label, centred. */
public class ImageTextView extends LinearLayout {
    public TextView text;
    private final ImageView image;
    private final Position position;

    public ImageTextView(Context context, String text, int iconSize, Position iconPosition) {
        super(context);
        position = iconPosition;
        if (iconPosition == Position.TOP) vertical();
        setGravity(Gravity.CENTER);
        add(image = new ImageView(context), new Poi(iconSize, iconSize).toVCenter().toHCenter());
        add(this.text = new TextView(context).txt(text), new Poi().toVCenter().toHCenter());
    }

    public ImageTextView icon(int res) {
        image.res(res);
        return this;
    }

    /** Gap between icon and label in px. */
    public ImageTextView iconPadding(int px) {
        Poi p = (Poi) text.getLayoutParams();
        if (position == Position.TOP) p.topMargin = px;
        else p.leftMargin = px;
        text.setLayoutParams(p);
        return this;
    }

    public ImageTextView textSize(float px) {
        text.size(px);
        return this;
    }

    public ImageTextView textColor(int color) {
        text.color(color);
        return this;
    }
}
