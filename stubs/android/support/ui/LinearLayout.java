// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** android.widget.LinearLayout (horizontal unless vertical()) with chaining setters. */
public class LinearLayout extends android.widget.LinearLayout {
    public Context context;

    public LinearLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public int sp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics()));
    }

    public LinearLayout vertical() {
        setOrientation(VERTICAL);
        return this;
    }

    public LinearLayout back(int color) {
        setBackgroundColor(color);
        return this;
    }

    public LinearLayout back(Drawable d) {
        setBackground(d);
        return this;
    }

    public LinearLayout backResource(int res) {
        setBackgroundResource(res);
        return this;
    }

    public LinearLayout padding(int p) {
        setPadding(p, p, p, p);
        return this;
    }

    public LinearLayout padding(int l, int t, int r, int b) {
        setPadding(l, t, r, b);
        return this;
    }

    public LinearLayout add(View v) {
        addView(v);
        return this;
    }

    public LinearLayout add(View v, Poi p) {
        addView(v, p);
        return this;
    }

    /** Inserts at the index. */
    public LinearLayout add(View v, int index) {
        addView(v, index);
        return this;
    }

    /** A null listener still makes this view take (and swallow) taps. */
    public LinearLayout onClick(View.OnClickListener l) {
        setOnClickListener(l);
        return this;
    }

    public LinearLayout select(boolean s) {
        setSelected(s);
        return this;
    }

    public LinearLayout alpha(float a) {
        setAlpha(a);
        return this;
    }

    /** Elevation in px with the given shadow colour. */
    public LinearLayout elevation(int e, int shadowColor) {
        setElevation(e);
        if (Build.VERSION.SDK_INT >= 28) {
            setOutlineAmbientShadowColor(shadowColor);
            setOutlineSpotShadowColor(shadowColor);
        }
        return this;
    }

    public LinearLayout pos(ViewGroup.LayoutParams p) {
        setLayoutParams(p);
        return this;
    }

    /** Inflates the layout into this view. */
    public void setContentView(int layout) {
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }

    public LinearLayout contentView(int layout) {
        setContentView(layout);
        return this;
    }

    public TextView findText(int id) {
        return (TextView) findViewById(id);
    }

    public ImageView findImage(int id) {
        return (ImageView) findViewById(id);
    }
}
