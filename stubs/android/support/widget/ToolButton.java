// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.tool.Color;
import android.support.ui.Icon;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.TextView;
import android.view.Gravity;
import android.view.View;

/** A settings row: a label on the left, a value (or other views) on the right and an optional arrow. */
public class ToolButton extends LinearLayout {
    public TextView value;
    public ImageView arrow;
    private final LinearLayout right;

    public ToolButton(Context context, String left) {
        this(context, left, 0);
    }

    /** rightSize: px width of the right slot, 0 to wrap it. */
    public ToolButton(Context context, String left, int rightSize) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        add(new TextView(context).txt(left).color(Color.FONT), new Poi(0, Pos.CONTENT, 1));
        add(right = new LinearLayout(context), new Poi(rightSize > 0 ? rightSize : Pos.CONTENT, Pos.CONTENT));
        right.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        right.add(value = new TextView(context).color(Color.GRAY));
        add(arrow = new ImageView(context).res(new Icon.Back(context, Color.GRAY)).padding(dp(4)), new Poi(dp(20), dp(20)).left(dp(5)));
        arrow.setRotation(180);
        arrow.setVisibility(View.GONE);
    }

    /** Shows the arrow. */
    public ToolButton arrow() {
        arrow.setVisibility(View.VISIBLE);
        return this;
    }

    /** A divider along the bottom edge. */
    public ToolButton lineBottom() {
        LayerDrawable line = new LayerDrawable(new android.graphics.drawable.Drawable[]{new ColorDrawable(Color.LINE)});
        line.setLayerGravity(0, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        line.setLayerHeight(0, Math.max(1, dp(0.5f)));
        setForeground(line);
        return this;
    }

    public ToolButton value(String text) {
        value.txt(text);
        return this;
    }

    public ToolButton right(View v) {
        right.add(v);
        return this;
    }
}
