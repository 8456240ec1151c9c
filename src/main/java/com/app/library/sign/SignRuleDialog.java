/*
 * Shows a rules dialog: a bold title, body text loaded from the asset file rule.txt, and a button
 * that closes the dialog. It has a 0.6 shadow and a background that fades vertically from light
 * blue to white.
 */
package com.app.library.sign;

import android.graphics.drawable.GradientDrawable;
import android.support.tool.Activity;
import android.support.tool.Bytes;
import android.support.tool.Color;
import android.support.ui.CustomDialog;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.base.ThemeMaxButton;

public class SignRuleDialog extends CustomDialog {

	public LinearLayout layout;
	public SignRuleDialog(Activity activity) {
		super(activity);
		contentView(
			layout = new LinearLayout(context).vertical().onClick(null),
			new Pos(Pos.MATCH, Pos.CONTENT).margin(dp(20)).toCenter()
		);
		shadow(0.6f);
		layout.back(new Style(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFCFDCFF, Color.WHITE}).radius(dp(30)));
		layout.add(
			new TextView(context).txt("规则说明").size(sp(18)).paintFakeBold(),
			new Poi().toHCenter().top(dp(20))
		);
		// The text is read from assets each time the dialog is built. Line spacing 1.5 keeps
		// multi-line rules readable.
		layout.add(
			new TextView(context)
				.padding(dp(15))
				.lineSpacing(0, 1.5f)
				.txt(new Bytes().fromAssets(context, "rule.txt").toString())
		);
		layout.add(
			new ThemeMaxButton(context, "知道了")
				.paintFakeBold()
				.onClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				}),
			new Poi(dp(170), dp(40)).toHCenter().margin(0, dp(10), 0, dp(30))
		);
	}
}
