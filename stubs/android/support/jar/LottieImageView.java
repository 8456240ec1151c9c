// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
// It stands in for an Airbnb Lottie view (com.airbnb.android:lottie is an AAR that needs newer
// androidx than this build has). It does not render the animation's layers: it reads the asset's
// size, frame rate and in/out frames, and for that long plays a plain stand-in (a pulsing gold
// ring) as many times as asked, then calls onEnd.
package android.support.jar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.attach.Call;
import android.support.custom.ext;
import android.support.tool.Bytes;
import android.view.View;

import org.json.JSONObject;

public class LottieImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private int width = 200, height = 200;
    private float progress;
    private Call<LottieImageView> onEnd;

    public LottieImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFC107);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) onEnd.run(LottieImageView.this);
            }
        });
    }

    /** Reads the animation's size and length from the asset JSON. */
    public LottieImageView res(String assetJson) {
        try {
            JSONObject json = new JSONObject(new Bytes().fromAssets(getContext(), assetJson).toString());
            width = json.optInt("w", width);
            height = json.optInt("h", height);
            double frames = json.optDouble("op", 60) - json.optDouble("ip", 0), rate = json.optDouble("fr", 30);
            animator.setDuration(Math.max(1, Math.round(frames * 1000 / rate)));
        } catch (Exception e) {
            ext.error("LottieImageView " + assetJson + ": " + e);
            animator.setDuration(1000);
        }
        requestLayout();
        return this;
    }

    /** Extra plays; 0 plays once, -1 forever. */
    public LottieImageView count(int repeat) {
        animator.setRepeatCount(repeat < 0 ? ValueAnimator.INFINITE : repeat);
        return this;
    }

    public LottieImageView play() {
        post(animator::start);
        return this;
    }

    public LottieImageView onEnd(Call<LottieImageView> c) {
        onEnd = c;
        return this;
    }

    public LottieImageView onClick(View.OnClickListener l) {
        setOnClickListener(l);
        return this;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(width * density), widthSpec), resolveSize(Math.round(height * density), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        paint.setStrokeWidth(size / 12);
        paint.setAlpha(Math.round(255 * (1 - progress * 0.7f)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (size / 2 - size / 12) * (0.4f + 0.6f * progress), paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }
}
