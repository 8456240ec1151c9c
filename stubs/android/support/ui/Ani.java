// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Builds a scale animation about the view's centre. */
public class Ani {
    private float fromX = 1, toX = 1, fromY = 1, toY = 1;
    private boolean reverse;
    private long time = 300;
    private int count;

    public Ani scale(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        return this;
    }

    /** Plays back and forth when repeated. */
    public Ani back() {
        reverse = true;
        return this;
    }

    public Ani time(long ms) {
        time = ms;
        return this;
    }

    /** Repeats; -1 repeats forever. */
    public Ani count(int repeat) {
        count = repeat;
        return this;
    }

    Animation build() {
        ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(time);
        animation.setRepeatCount(count < 0 ? Animation.INFINITE : count);
        animation.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
        return animation;
    }
}
