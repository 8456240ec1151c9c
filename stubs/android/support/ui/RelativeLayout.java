// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

/** android.widget.RelativeLayout with chaining setters. */
public class RelativeLayout extends android.widget.RelativeLayout {
    public Context context;

    public RelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public int dp(float v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public int sp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics()));
    }

    public RelativeLayout back(int color) {
        setBackgroundColor(color);
        return this;
    }

    public RelativeLayout back(Drawable d) {
        setBackground(d);
        return this;
    }

    public RelativeLayout padding(int p) {
        setPadding(p, p, p, p);
        return this;
    }

    public RelativeLayout padding(int l, int t, int r, int b) {
        setPadding(l, t, r, b);
        return this;
    }

    public RelativeLayout add(View v) {
        addView(v);
        return this;
    }

    public RelativeLayout add(View v, Pos p) {
        addView(v, p);
        return this;
    }

    /** Subclasses may override this (returning their own type). */
    public RelativeLayout onClick(View.OnClickListener l) {
        setOnClickListener(l);
        return this;
    }

    public RelativeLayout onLongClick(View.OnLongClickListener l) {
        setOnLongClickListener(l);
        return this;
    }

    public RelativeLayout visible(int v) {
        setVisibility(v);
        return this;
    }

    /** Inflates the layout into this view. */
    public void setContentView(int layout) {
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }

    public RelativeLayout contentView(int layout) {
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
