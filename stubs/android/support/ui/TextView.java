// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/** android.widget.TextView with chaining setters. */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView txt(String s) {
        setText(s);
        return this;
    }

    /** Shows the number itself. */
    public TextView txt(int number) {
        setText(String.valueOf(number));
        return this;
    }

    public TextView color(int c) {
        setTextColor(c);
        return this;
    }

    /** The second colour shows while selected or pressed. */
    public TextView color(int normal, int selected) {
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}}, new int[]{selected, selected, normal}));
        return this;
    }

    /** Size in px (callers pass sp(..)). */
    public TextView size(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    public TextView padding(int p) {
        setPadding(p, p, p, p);
        return this;
    }

    public TextView padding(int l, int t, int r, int b) {
        setPadding(l, t, r, b);
        return this;
    }

    public TextView back(Drawable d) {
        setBackground(d);
        return this;
    }

    public TextView paintFakeBold() {
        getPaint().setFakeBoldText(true);
        invalidate();
        return this;
    }

    public TextView toCenter() {
        setGravity(Gravity.CENTER);
        return this;
    }

    public TextView onClick(View.OnClickListener l) {
        setOnClickListener(l);
        return this;
    }

    public TextView alpha(float a) {
        setAlpha(a);
        return this;
    }

    public TextView enabled(boolean e) {
        setEnabled(e);
        return this;
    }

    public TextView visible(int v) {
        setVisibility(v);
        return this;
    }

    public String getString() {
        return getText().toString();
    }

    /** Scales the first count characters. */
    public TextView spanSizeLeft(float scale, int count) {
        SpannableString text = new SpannableString(getText());
        text.setSpan(new RelativeSizeSpan(scale), 0, Math.min(count, text.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        return this;
    }

    /** Colours and scales the characters in [start, end). */
    public TextView spanColorSize(int color, float scale, int start, int end) {
        SpannableString text = new SpannableString(getText());
        end = Math.min(end, text.length());
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        return this;
    }

    public TextView singleLine(boolean s) {
        setSingleLine(s);
        return this;
    }

    public TextView maxLines(int n) {
        setMaxLines(n);
        return this;
    }

    public TextView lineSpacing(float add, float mult) {
        setLineSpacing(add, mult);
        return this;
    }

    /** Starts the animation on this view. */
    public TextView ani(Ani a) {
        startAnimation(a.build());
        return this;
    }
}
