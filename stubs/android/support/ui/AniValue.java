// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.support.attach.Call;

/** A ValueAnimator whose callbacks run on the UI thread. */
public class AniValue {

    /** The current frame's values, by PropertyValuesHolder name. */
    public static class Value {
        private final ValueAnimator animator;

        Value(ValueAnimator animator) {
            this.animator = animator;
        }

        public int getInt(String name) {
            return ((Number) animator.getAnimatedValue(name)).intValue();
        }

        public float getFloat(String name) {
            return ((Number) animator.getAnimatedValue(name)).floatValue();
        }
    }

    private final ValueAnimator animator;

    public AniValue(PropertyValuesHolder... values) {
        animator = ValueAnimator.ofPropertyValuesHolder(values);
    }

    public AniValue(float[] values) {
        animator = ValueAnimator.ofFloat(values);
    }

    public AniValue(int[] values) {
        animator = ValueAnimator.ofInt(values);
    }

    public AniValue time(long ms) {
        animator.setDuration(ms);
        return this;
    }

    public AniValue onValue(Call<Value> call) {
        Value value = new Value(animator);
        animator.addUpdateListener(a -> call.run(value));
        return this;
    }

    public AniValue onFloat(Call<Float> call) {
        animator.addUpdateListener(a -> call.run((Float) a.getAnimatedValue()));
        return this;
    }

    public AniValue onInt(Call<Integer> call) {
        animator.addUpdateListener(a -> call.run((Integer) a.getAnimatedValue()));
        return this;
    }

    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) animator.start();
        else new Handler(Looper.getMainLooper()).post(animator::start);
    }
}
