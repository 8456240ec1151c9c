// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/** android.widget.ImageView with chaining setters. */
public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView res(int r) {
        setImageResource(r);
        return this;
    }

    /** The second image shows while pressed. */
    public ImageView res(int normal, int pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, getContext().getDrawable(pressed));
        states.addState(new int[]{}, getContext().getDrawable(normal));
        setImageDrawable(states);
        return this;
    }

    public ImageView res(Drawable d) {
        setImageDrawable(d);
        return this;
    }

    public ImageView padding(int p) {
        setPadding(p, p, p, p);
        return this;
    }

    public ImageView onClick(View.OnClickListener l) {
        setOnClickListener(l);
        return this;
    }

    public ImageView visible(int v) {
        setVisibility(v);
        return this;
    }

    public ImageView scaleStretch() {
        setScaleType(ScaleType.FIT_XY);
        return this;
    }

    public ImageView scaleCropCenter() {
        setScaleType(ScaleType.CENTER_CROP);
        return this;
    }

    /** Starts the animation on this view. */
    public ImageView ani(Ani a) {
        startAnimation(a.build());
        return this;
    }

    /** Tints the image. */
    public ImageView color(int tint) {
        setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        return this;
    }

    public ImageView back(Drawable d) {
        setBackground(d);
        return this;
    }

    /** Loads the URL (or path) with rounded corners, cropped first when the scale type is centre-crop. */
    public ImageView urlRound(String url, int radius) {
        if (getScaleType() == ScaleType.CENTER_CROP) Glide.with(getContext()).load(url).transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius))).into(this);
        else Glide.with(getContext()).load(url).transform(new RoundedCorners(Math.max(1, radius))).into(this);
        return this;
    }

    public ImageView pos(ViewGroup.LayoutParams p) {
        setLayoutParams(p);
        return this;
    }
}
