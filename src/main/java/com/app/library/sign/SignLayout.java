/*
 * Draws the sign-in board: six day cards laid out as a row of four and a row of two, with a bonus
 * image beside the second pair, and a pulsing action button below. Each card chooses its state
 * from Sign.get().weeks, falling back to the sign counters. It registers itself in list so
 * update() can refresh every card and the button together. The button posts today's sign-in, or
 * starts the video bonus through SignSuccessDialog. A card in repair state calls the repair
 * endpoint. After either request succeeds, user and sign info are reloaded.
 */
package com.app.library.sign;

import android.graphics.drawable.GradientDrawable;
import android.support.custom.ext;
import android.support.tool.Activity;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.ui.Ani;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.base.Func;
import com.app.library.base.GoldToast;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;

public class SignLayout extends LinearLayout {

	public LinearLayout layout, layout1, layout2, layout3, layout4;
	public TextView textButton;

	public Activity activity;
	public ArrayList<SignView> list = new ArrayList<SignView>();
	public Sign sign;

	public SignLayout(Activity context) {
		super(context);
		// sign has to be set before any SignView is built, because each card reads it in its own
		// constructor.
		sign = Sign.get();
		activity = context;
		vertical()
			.onClick(null)
			.back(new Style(0x99FFFDFD).radius(dp(15)).stroke(dp(2), 0xaaFFFFFF));
		add(layout = new LinearLayout(context).vertical(), new Poi(Pos.MATCH, Pos.CONTENT));
		layout.padding(dp(10), dp(20), dp(10), 0);
		layout.add(layout1 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT));
		layout1.add(new SignView(1).toLayout(), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout1.add(new SignView(2).toLayout(), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout1.add(new SignView(3).toLayout(), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout1.add(new SignView(4).toLayout(), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout.add(layout2 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT).bottom(dp(15)));
		layout2.add(layout3 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout3.add(new SignView(5).toLayout(), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout3.add(new SignView(6).toLayout(), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		layout2.add(layout4 = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT, 1));
		// Occupies the right half of the second row, next to days 5 and 6.
		layout4.add(new SignViewEx().toLayout(), new Poi(Pos.MATCH, Pos.CONTENT));
		// Creates textButton. The button must exist before update() runs, since updateState
		// dereferences it.
		addButton();
	}

	public void update() {
		// Re-reads the instance in case a new Sign was constructed after this layout was created.
		sign = Sign.get();
		for(SignView it : list) {
			it.update();
		}
		updateState();
	}

	/**
	 * Picks one of three button states. Not signed shows the sign-in label and posts signToday.
	 * Signed but not doubled shows the video label with todayGold and opens the video bonus flow.
	 * Signed and doubled turns the button grey, removes the click handler and stops the pulse.
	 * Each call replaces the text, background, listener and animation, so it can be called again
	 * after the state changes.
	 */
	private TextView updateState() {
		textButton.txt(
			!sign.todaySign ? "签到领金币" :
				!sign.todayDoubleSign ? "看视频再领" + sign.todayGold + "金币" : "今日已签到"
		)
			.color(sign.todaySign && sign.todayDoubleSign ? Color.GRAY : Color.WHITE);
		textButton
			.back(
				sign.todaySign && sign.todayDoubleSign ? new Style(0xFFE8E9EB).radius(dp(30)) :
					new StyleRipple(Color.PRESS, new Style(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFE94770, 0xFFF5CD53}).radius(dp(30)), null)
			)
			.onClick(
				(sign.todaySign && sign.todayDoubleSign) ? null : new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(sign.todaySign) {
							SignSuccessDialog.todayDoubleSign(activity);
							return;
						}
						// Requests a plain sign-in with no video and no double award. On success
						// it reloads user info, then reloads sign info before showing the success
						// dialog, so the dialog reads fresh values. On failure the server text is
						// shown.
						new Http(context, "/app/sign/signToday")
							.post(new Json().put("video", 0).put("doubleAward", 0))
							.onEnd(new HttpBack() {
								@Override
								public void run(int code, String text, Json info) {
									Func.loadUserInfo(context, null);
									Func.loadSignInfo(context, () -> new SignSuccessDialog(activity).show());
								}
							}, (code, text, info) -> ext.show(context, text))
							.startThread();
					}
				}
			);
		if(sign.todaySign && sign.todayDoubleSign) {
			textButton.clearAnimation();
		}
		else {
			// Count -1 with back() makes the button repeat a 1→0.95 scale pulse for as long as an
			// action is available.
			textButton.ani(
				new Ani().scale(1, 0.95f, 1, 0.95f).back().time(500).count(-1)
			);
		}
		return textButton;
	}
	public SignLayout addButton() {
		textButton = new TextView(context).paintFakeBold().toCenter();
		updateState();
		layout.add(textButton, new Poi(dp(220), dp(45)).toHCenter().bottom(dp(20)));
		return this;
	}
	/**
	 * Inserts the view at index 0, placing it above the board.
	 */
	public SignLayout addTitle(View titleLayout) {
		add(titleLayout, 0);
		return this;
	}
	public SignLayout inDialog() {
		TextView titleLayout = new TextView(context).txt("连续签到领金币");
		titleLayout.back(new Style(GradientDrawable.Orientation.BL_TR, new int[]{0xFFFF7070, 0xFFFF6C88}).radius(dp(15), dp(15), 0, 0));
		titleLayout.padding(dp(15)).color(Color.WHITE).toCenter().size(sp(18)).paintFakeBold();
		return addTitle(titleLayout);
	}
	private class SignView extends LinearLayout {
		public TextView gold;
		public ImageView icon;
		public TextView week;
		public int index;
		/**
		 * Reads the gold amount and the state when the card is created, then adds itself to the
		 * outer list so SignLayout.update() can refresh it.
		 */
		public SignView(int index) {
			super(SignLayout.this.context);
			this.index = index;
			vertical().add(gold = new TextView(context).txt(getGoldEx(index) + "金币").size(sp(12)), new Poi().top(dp(5)).toHCenter());
			add(icon = new ImageView(context).padding(dp(7)).scaleStretch(), new Poi(dp(40), dp(40)).toHCenter());
			add(
				week = new TextView(context)
					.txt("第" + ext.getWeekText(index) + "天")
					.padding(0, dp(2), 0, dp(3))
					.size(sp(12)).toCenter().color(Color.WHITE),
				new Poi(Pos.MATCH, Pos.CONTENT).toHCenter()
			);
			update(getStateEx(index));
			list.add(this);
		}
		/**
		 * Any failure, such as a missing day entry, falls back to 100 gold per day number; day 3
		 * would show 300.
		 */
		public int getGoldEx(int week) {
			try {
				return sign.weeks.get(week).i("gold");
			}
			catch(Exception ex) {
				return week * 100;
			}
		}
		/**
		 * Uses the server's per-day flags when an entry exists: "sign" gives state 1, "buQian"
		 * gives 2, and neither gives 0. If the lookup fails, the state is computed from the
		 * counters instead.
		 */
		public int getStateEx(int week) {
			try {
				Json json = sign.weeks.get(week);
				if(json.b("sign")) {
					return 1;
				}
				if(json.b("buQian")) {
					return 2;
				}
				return 0;
			}
			catch(Exception ex) {
				return getState(week);
			}
		}
		/**
		 * Marks the day before the current streak end as needing repair when yesterday was missed
		 * but today is signed. For example, with signNum=4, yesterdaySign false and todaySign
		 * true, day 3 returns 2, days 1, 2 and 4 return 1, and days 5 and 6 return 0.
		 */
		public int getState(int week) {
			if(sign.signNum > 1 && !sign.yesterdaySign && sign.todaySign && week == sign.signNum - 1) {
				return 2;
			}
			if(week <= sign.signNum) {
				return 1;
			}
			return 0;
		}
		public SignView update() {
			return update(getStateEx(index));
		}
		/**
		 * State 1 means claimed, 2 means repairable and 0 means pending. Icon, colours, label and
		 * background all follow the state. Only state 2 gets a ripple and a click handler, so
		 * other cards are not clickable.
		 */
		public SignView update(int state) {
			icon.res(
				state == 1 ? R.mipmap.icon_sign_ok : (state == 2 ? R.mipmap.icon_sign_miss : R.mipmap.icon_sign_no)
			);
			int color = state == 1 ? 0xFFDA726A : (state == 2 ? 0xFFACADB0 : 0xFFEF9C5C);
			gold.color(color);
			week.back(new Style(state == 2 ? 0xFFE2E4EA : color).radius(0, 0, dp(10), dp(10)))
				.txt(state == 1 ? "已领取" : (state == 2 ? "补签" : "第" + ext.getWeekText(index) + "天"));
			week.color(state == 2 ? 0xFFF9655A : Color.WHITE);
			color = state == 1 ? 0xFFFDF5F4 : (state == 2 ? 0xFFF8F9FB : 0xFFFDFBF4);
			back(state != 2 ? new Style(color).radius(dp(10)) : new StyleRipple(Color.PRESS, new Style(color).radius(dp(10)), null));
			onClick(state != 2 ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks the server to repair the missed day. On success it reloads user and
					// sign info and then shows a toast with the refreshed repairGold.
					new Http(context, "/app/sign/repairSign")
						.get()
						.onEnd(new HttpBack() {
							@Override
							public void run(int code, String text, Json info) {
								Func.loadUserInfo(activity, null);
								Func.loadSignInfo(activity, () -> new GoldToast(activity, Sign.get().repairGold, "金币 +").show());
							}
						},
						(code, text, info) -> ext.show(context, text))
						.startThread();
				}
			});
			return this;
		}
		/**
		 * Wraps the card in a RelativeLayout with a 5dp margin so neighbouring cards have gaps.
		 */
		public RelativeLayout toLayout() {
			return new RelativeLayout(context).add(this, new Pos(Pos.MATCH, Pos.CONTENT).margin(dp(5)));
		}
	}
	private class SignViewEx extends RelativeLayout {
		public SignViewEx() {
			super(SignLayout.this.context);
			add(
				new ImageView(context).res(R.mipmap.icon_sign_last).scaleStretch(),
				new Pos(Pos.MATCH, dp(82))
			);
		}
		public RelativeLayout toLayout() {
			return new RelativeLayout(context).add(this, new Pos(Pos.MATCH, Pos.CONTENT).margin(dp(5)));
		}
	}
}
