/*
 * Builds a rounded white message box with a bold centred title, grey text with 1.3 line spacing,
 * and one gradient button that dismisses the dialog. The title and text views stay public so
 * callers can change them after construction.
 */
package com.app.library.base;

import android.app.Activity;
import android.support.tool.Color;
import android.support.ui.CustomDialog;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.TextView;

/** A message box: title, text and a button that closes it. */
public class BaseTextDialog extends CustomDialog {

	public TextView title, text;

	public BaseTextDialog(Activity activity, String title, String text) {
		super(activity);
		LinearLayout layout = new LinearLayout(context).vertical().padding(dp(20));
		layout.onClick(null).back(new Style(Color.WHITE).radius(dp(15)));
		layout.add(this.title = new TextView(context).txt(title).size(sp(18)).paintFakeBold(), new Poi().toHCenter());
		layout.add(this.text = new TextView(context).txt(text).color(Color.DARKGRAY).lineSpacing(0, 1.3f), new Poi().toHCenter().top(dp(15)));
		layout.add(new ThemeMaxButton(context, "确定").onClick(v -> dismiss()), new Poi(dp(170), dp(40)).toHCenter().top(dp(20)));
		// The box is centred with a 40dp margin and takes the full width left inside it, while its
		// height follows the content.
		shadow(0.6f).contentView(layout, new Pos(Pos.MATCH, Pos.CONTENT).margin(dp(40)).toCenter());
	}
}
