/*
 * An empty list shows a vertical column, padded by 40dp and centred horizontally, whose only child
 * is one grey line saying there are no records yet.
 */
package com.app.library.base;

import android.content.Context;
import android.support.tool.Color;
import android.support.ui.Poi;
import android.support.ui.LinearLayout;
import android.support.ui.TextView;
import android.view.Gravity;

/** What an empty list shows instead of rows. */
public class EmptyView extends LinearLayout {

	public EmptyView(Context context) {
		super(context);
		vertical().padding(dp(40));
		setGravity(Gravity.CENTER_HORIZONTAL);
		add(new TextView(context).txt("暂无记录").color(Color.GRAY), new Poi().toHCenter());
	}
}
