// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

/** Icons drawn as strokes in one colour: Back (a left chevron) and Del (a cross). */
public abstract class Icon extends android.graphics.drawable.Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    Icon(Context context, int color, int strokePx) {
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokePx);
    }

    /** Stroke width in px. */
    public Icon width(int strokePx) {
        paint.setStrokeWidth(strokePx);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Back extends Icon {

        public Back(Context context, int color) {
            this(context, color, Math.round(2 * context.getResources().getDisplayMetrics().density));
        }

        public Back(Context context, int color, int strokePx) {
            super(context, color, strokePx);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float s = Math.min(b.width(), b.height()), cx = b.exactCenterX(), cy = b.exactCenterY();
            canvas.drawLine(cx + s * 0.15f, cy - s * 0.35f, cx - s * 0.2f, cy, paint);
            canvas.drawLine(cx - s * 0.2f, cy, cx + s * 0.15f, cy + s * 0.35f, paint);
        }
    }

    public static class Del extends Icon {

        public Del(Context context, int color) {
            super(context, color, Math.round(2 * context.getResources().getDisplayMetrics().density));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float r = Math.min(b.width(), b.height()) * 0.35f, cx = b.exactCenterX(), cy = b.exactCenterY();
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
            canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
        }
    }
}
