// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/** A 50dp title bar: an icon on the left, a centred title and views on the right. */
public class ToolLayout extends RelativeLayout {
    private final android.widget.LinearLayout rightViews;

    public ToolLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(Pos.MATCH, Pos.CONTENT));
        rightViews = new android.widget.LinearLayout(context);
        rightViews.setGravity(Gravity.CENTER_VERTICAL);
        Pos p = new Pos(Pos.CONTENT, dp(50));
        p.addRule(ALIGN_PARENT_RIGHT);
        add(rightViews, p);
    }

    @Override
    public ToolLayout padding(int l, int t, int r, int b) {
        super.padding(l, t, r, b);
        return this;
    }

    /** Adds the icon on the left and returns its view. */
    public ImageView leftImage(Drawable icon) {
        ImageView image = new ImageView(context).res(icon).padding(dp(15));
        add(image, new Pos(dp(50), dp(50)));
        return image;
    }

    /** Adds the centred title and returns its view. */
    public TextView centerText(String title) {
        TextView text = new TextView(context).txt(title);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setPadding(dp(60), 0, dp(60), 0);
        add(text, new Pos(Pos.MATCH, dp(50)));
        return text;
    }

    public void right(View v) {
        right(v, Pos.CONTENT);
    }

    /** Adds a view to the right-hand group, width in px or Pos.CONTENT. */
    public void right(View v, int width) {
        rightViews.addView(v, new android.widget.LinearLayout.LayoutParams(width, Pos.MATCH));
    }
}
