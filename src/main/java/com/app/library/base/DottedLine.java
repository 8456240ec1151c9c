package com.app.library.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/** A dashed line along the longer side of the view: horizontal when wider than high, else vertical. */
public class DottedLine extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DottedLine(Context context, int stroke, int color, int dash, int gap) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(color);
		paint.setPathEffect(new DashPathEffect(new float[]{Math.max(1, dash), Math.max(1, gap)}, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		if (w >= h) canvas.drawLine(0, h / 2, w, h / 2, paint);
		else canvas.drawLine(w / 2, 0, w / 2, h, paint);
	}
}
