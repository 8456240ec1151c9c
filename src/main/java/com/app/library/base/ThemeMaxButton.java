package com.app.library.base;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.tool.Color;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;

/** The wide rounded button of the rewards screens: white text on the theme's red-orange gradient. */
public class ThemeMaxButton extends TextView {

	public ThemeMaxButton(Context context, String text) {
		super(context);
		txt(text).color(Color.WHITE).toCenter().back(new StyleRipple(Color.PRESS, new Style(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFFF4F4D, 0xFFFF8A5C}).radius(dp(30)), null));
	}

	private int dp(float v) {
		return Math.round(v * getResources().getDisplayMetrics().density);
	}
}
