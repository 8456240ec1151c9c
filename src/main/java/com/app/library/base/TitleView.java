package com.app.library.base;

import android.content.Context;
import android.support.tool.Color;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.TextView;

/** Heading of a card: an optional icon (0 = none), a bold title and a grey subtitle on one line. */
public class TitleView extends LinearLayout {

	public TextView title, sub;

	public TitleView(Context context, String title, String sub, int icon) {
		super(context);
		padding(dp(15), dp(15), dp(15), 0);
		if (icon != 0) add(new ImageView(context).res(icon), new Poi(dp(20), dp(20)).toVCenter().right(dp(5)));
		add(this.title = new TextView(context).txt(title).color(Color.FONT).size(sp(16)).paintFakeBold(), new Poi().toVCenter());
		add(this.sub = new TextView(context).txt(sub).color(Color.GRAY).size(sp(12)), new Poi().toVCenter().left(dp(10)));
	}
}
