/*
 * Builds an earnings header: a title row with a withdraw link, a dotted divider, then a row of
 * three values (cat coins, gold coins, withdrawable amount) separated by short vertical dotted
 * lines. The values are read from User.get() once at construction. update() later animates each
 * displayed number from what is currently shown to the current User value. The first two values
 * open MyAccountActivity with a type extra. The withdrawable amount has no click handler.
 */
package com.app.library.main;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.support.attach.Call;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.tool.Image;
import android.support.ui.AniValue;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.util.AttributeSet;
import android.view.View;

import com.app.library.R;
import com.app.library.account.AccountOutActivity;
import com.app.library.account.MyAccountActivity;
import com.app.library.base.DottedLine;
import com.app.library.user.User;

/**
 * Vertical container whose fields keep references to the rows and the three value views, so
 * update() can rewrite their text.
 */
public class ValueLayout extends LinearLayout {

	public LinearLayout layout1, layout2;
	public ValueView catCoin, goldCoin, accountPrice;
	/**
	 * Held so that the click handlers can start activities and check which activity hosts this
	 * layout.
	 */
	public Activity activity;

	public ValueLayout(Activity activity) {
		this(activity, null);
	}

	public ValueLayout(final Activity activity, AttributeSet attr) {
		super(activity, attr);
		this.activity = activity;
		// Every view below is added in order, so the title row, divider and value row appear top
		// to bottom in that sequence.
		vertical().back(new Image(context, R.mipmap.img_action_top).toDrawable()).padding(dp(15));

		//第一行：title + button
		add(layout1 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT));
		layout1.add(
			new TextView(context).txt("我的收益").color(Color.WHITE), new Poi(Pos.MATCH, Pos.CONTENT, 1).toVCenter()
		);
		// The withdraw link opens AccountOutActivity from whichever activity hosts this layout.
		layout1.add(
			new TextView(context).txt("去提现").size(sp(12)).color(Color.WHITE).padding(dp(10), dp(2), dp(10), dp(2)).back(
				new StyleRipple(Color.PRESS, new Style(0x22FFFFFF).radius(dp(20)), null)
			).onClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(context, AccountOutActivity.class));
				}
			})
		);

		//分隔线：dottedLine
		add(new DottedLine(context, 1, Color.WHITE, dp(1), dp(5)), new Poi(Pos.MATCH, dp(1)).top(dp(15)));

		//第二行：3个值
		add(layout2 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT).top(dp(15)));
		layout2.add(
			catCoin = new ValueView(context, "喵币总额", String.valueOf(User.get().catCoin)), new Poi(Pos.MATCH, Pos.CONTENT, 1)
		);
		// The handler does nothing when the host is already MyAccountActivity, so the account
		// screen does not open on top of itself; otherwise it passes type 1 for cat coins.
		catCoin.onClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity instanceof MyAccountActivity) {
					return;
				}
				activity.startActivity(new Intent(context, MyAccountActivity.class).putExtra("type", 1));
			}
		});
		layout2.add(
			new DottedLine(context, 1, Color.WHITE, dp(1), dp(5)), new Poi(dp(1), dp(20)).toVCenter()
		);
		layout2.add(
			goldCoin = new ValueView(context, "金币总额", String.valueOf(User.get().goldCoin)), new Poi(Pos.MATCH, Pos.CONTENT, 1)
		);
		// Same guard as the cat-coin handler, but passes type 2 so the account screen is opened
		// for gold coins.
		goldCoin.onClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(activity instanceof MyAccountActivity) {
					return;
				}
				activity.startActivity(new Intent(context, MyAccountActivity.class).putExtra("type", 2));
			}
		});
		layout2.add(
			new DottedLine(context, 1, Color.WHITE, dp(1), dp(5)), new Poi(dp(1), dp(20)).toVCenter()
		);
		layout2.add(
			accountPrice = new ValueView(context, "可提金额", String.valueOf(User.get().accountPrice)), new Poi(Pos.MATCH, Pos.CONTENT, 1)
		);
	}

	/**
	 * Each animation starts from the number parsed out of the view's current text rather than a
	 * stored field, so it always moves from what the user sees. For example, if 120 is shown and
	 * User.get().catCoin is now 150, the text counts 120→150 over 500 ms. The withdrawable amount
	 * is parsed and animated as a float, while the two coin counts use ints.
	 */
	public void update() {
		new AniValue(
			PropertyValuesHolder.ofInt("catCoin", Integer.parseInt(catCoin.textValue.getString()), User.get().catCoin),
			PropertyValuesHolder.ofInt("goldCoin", Integer.parseInt(goldCoin.textValue.getString()), User.get().goldCoin),
			PropertyValuesHolder.ofFloat("accountPrice", Float.parseFloat(accountPrice.textValue.getString()), User.get().accountPrice)
		)
		.onValue(new Call<AniValue.Value>() {
			@Override
			public void run(AniValue.Value value) {
				// Called on every animation frame; all three texts are rewritten from the
				// interpolated values each time.
				catCoin.textValue.txt(String.valueOf(value.getInt("catCoin")));
				goldCoin.textValue.txt(String.valueOf(value.getInt("goldCoin")));
				accountPrice.textValue.txt(String.valueOf(value.getFloat("accountPrice")));
			}
		})
		.time(500).start();
	}

	/**
	 * Two stacked centred texts: a large bold value on top and a smaller caption below it.
	 * textValue is public so the outer class can read and replace the number.
	 */
	private class ValueView extends LinearLayout {
		public TextView textValue;
		public ValueView(Context context, String title, String value) {
			super(context);
			vertical().add(textValue = new TextView(context).txt(value).color(Color.WHITE).size(sp(20)).paintFakeBold(), new Poi().toHCenter());
			add(new TextView(context).txt(title).padding(dp(5)).color(Color.setAlpha(Color.WHITE, 200), Color.WHITE).size(sp(12)), new Poi().toHCenter().top(dp(10)));
		}
	}
}
