// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.custom;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * A header that scrolls away (up to a collapsed stop), a hover bar pinned below it and scrolling
 * content below that. Scrolls of the content (nested scrolling) or drags on the header move the
 * header first; onScroll reports the collapse progress 0..1.
 */
public class CollapsingLayout extends FrameLayout implements NestedScrollingParent3 {

    public interface OnCoordinatorScroll {
        void onScroll(View scrollView, View headerView, View copyView, float progress);
    }

    private final View header, hover, content;
    private final NestedScrollingParentHelper helper = new NestedScrollingParentHelper(this);
    private final int touchSlop;
    private int collapsedTop, offset;
    private boolean snap, dragging;
    private float lastY;
    private ValueAnimator snapAnimator;
    private OnCoordinatorScroll onScroll;

    public CollapsingLayout(Activity activity, View header, View hover, View content) {
        super(activity);
        this.header = header;
        this.hover = hover;
        this.content = content;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        addView(content);
        addView(header);
        addView(hover);
    }

    /** Where the header stops when collapsed, in px from the top. */
    public CollapsingLayout position(int collapsedTopPx) {
        collapsedTop = collapsedTopPx;
        requestLayout();
        return this;
    }

    /** When a scroll ends half way, the header finishes opening or collapsing. */
    public CollapsingLayout snap() {
        snap = true;
        return this;
    }

    public CollapsingLayout onScroll(OnCoordinatorScroll l) {
        onScroll = l;
        return this;
    }

    private int range() {
        return Math.max(0, header.getMeasuredHeight() - collapsedTop);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(exactWidth, free);
        hover.measure(exactWidth, free);
        int contentHeight = Math.max(0, height - hover.getMeasuredHeight() - Math.min(collapsedTop, header.getMeasuredHeight()));
        content.measure(exactWidth, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = header.getMeasuredHeight(), hh = hover.getMeasuredHeight();
        header.layout(0, 0, w, h);
        hover.layout(0, h, w, h + hh);
        content.layout(0, h + hh, w, h + hh + content.getMeasuredHeight());
        setOffset(offset);
    }

    private void setOffset(int value) {
        int range = range(), before = offset;
        offset = Math.max(0, Math.min(range, value));
        header.setTranslationY(-offset);
        hover.setTranslationY(-offset);
        content.setTranslationY(-offset);
        if (onScroll != null && offset != before) onScroll.onScroll(content, header, hover, range == 0 ? 0 : offset / (float) range);
    }

    private void settle() {
        int range = range();
        if (!snap || offset == 0 || offset == range) return;
        snapAnimator = ValueAnimator.ofInt(offset, offset * 2 < range ? 0 : range).setDuration(200);
        snapAnimator.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
        snapAnimator.start();
    }

    private void stopSettle() {
        if (snapAnimator != null) snapAnimator.cancel();
    }

    // Drags that start on the header or hover bar.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        drag(e);
        return true;
    }

    private boolean drag(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = e.getY();
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && dragging) {
            setOffset(offset - Math.round(e.getY() - lastY));
            lastY = e.getY();
        } else if (action == MotionEvent.ACTION_MOVE && lastY < header.getBottom() + hover.getHeight() - offset && Math.abs(e.getY() - lastY) > touchSlop) {
            dragging = true;
            lastY = e.getY();
            stopSettle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) settle();
            dragging = false;
        }
        return dragging;
    }

    // Nested scrolling from the content.
    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        helper.onNestedScrollAccepted(child, target, axes, type);
        stopSettle();
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        helper.onStopNestedScroll(target, type);
        settle();
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0 && offset < range()) {
            int before = offset;
            setOffset(offset + dy);
            consumed[1] = offset - before;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (dyUnconsumed < 0 && offset > 0) {
            int before = offset;
            setOffset(offset + dyUnconsumed);
            consumed[1] += offset - before;
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
    }

    // The framework (non-androidx) forms, used by plain android views.
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }
}
