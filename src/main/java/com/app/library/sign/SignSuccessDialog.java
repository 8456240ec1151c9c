/*
 * Shows the sign-in success dialog with today's gold reward and a button offering the same amount
 * again for watching a video. Pressing the button dismisses the dialog and starts todayDoubleSign
 * only after the dismissal finishes. todayDoubleSign registers an activity-result listener and
 * then starts the ad load. A successful ad result calls the video sign-in endpoint, then refreshes
 * user and sign info and shows a gold toast. SignLayout also calls todayDoubleSign directly when
 * today's sign-in is already done.
 */
package com.app.library.sign;

import android.content.Context;
import android.content.Intent;
import android.support.attach.AniType;
import android.support.attach.OnActivityResultListener;
import android.support.custom.ext;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.ui.CustomDialog;
import android.support.ui.ImageTextView;
import android.support.ui.ImageView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Position;
import android.support.ui.RelativeLayout;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.R;
import com.app.library.base.AppConfig;
import com.app.library.base.Func;
import com.app.library.base.GoldToast;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.user.User;

public class SignSuccessDialog extends CustomDialog {

	public LinearLayout layout;
	public ImageTextView value;
	public Activity activity;

	/**
	 * Reads Sign.get().todayGold at construction time, so callers create the dialog only after
	 * sign info has been reloaded.
	 */
	public SignSuccessDialog(Activity context) {
		super(context);
		activity = context;
		contentView(
			layout = new LinearLayout(context).vertical(),
			new Pos(dp(250), dp(321)).margin(dp(20)).toCenter()
		);
		layout.backResource(R.mipmap.img_sign_ok);
		shadow(0.6f).aniType(AniType.FROMBOTTOM);
		layout.add(
			new TextView(context).txt("恭喜签到成功").color(0xFF75ABF3).size(sp(24)).paintFakeBold(),
			new Poi().toHCenter().top(dp(150))
		);
		layout.add(
			value = new ImageTextView(context, " +" + Sign.get().todayGold, dp(24), Position.LEFT),
			new Poi().toHCenter().top(dp(20))
		);
		value.icon(R.mipmap.icon_sign_no).textColor(0xFFFFC35C).textSize(sp(18)).text.paintFakeBold();
		layout.add(new OkButton(context), new Poi().toHCenter().top(dp(10)));
	}

	private class OkButton extends RelativeLayout {
		public OkButton(Context context) {
			super(context);
			add(
				new ImageView(context).res(R.mipmap.img_sign_ok_button, R.mipmap.img_sign_ok_button_s),
				new Pos(dp(200), dp(73))
			);
			add(
				new TextView(context).txt("再看视频领取" + Sign.get().todayGold + "金币").color(Color.WHITE).paintFakeBold(),
				new Pos().toHCenter().top(dp(20))
			);
			onClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bonus flow is attached to onDismissFinish rather than run directly, so
					// the ad starts after the dialog has finished closing.
					SignSuccessDialog.this.onDismissFinish(dialog -> todayDoubleSign(SignSuccessDialog.this.activity))
					.dismiss();
				}
			});
		}
	}
	/**
	 * The result listener is registered before the ad is requested so that its result is caught.
	 * The listener removes itself with the result of the ad, whatever it is; only an OK result pays.
	 */
	public static void todayDoubleSign(Activity activity) {
		activity.addOnActivityResultListener(new OnActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				if(requestCode == R.id.ACTION_TTAD_REQUEST_CODE) activity.removeOnActivityResultListener(this);
				if(resultCode == Activity.RESULT_OK && requestCode == R.id.ACTION_TTAD_REQUEST_CODE) {
					// Informs the server that the video was watched, then reloads user info and
					// sign info; the toast reads todayGold from the reloaded Sign.
					new Http(activity, "/app/sign/signTodayVideo")
						.get()
						.onEnd(new HttpBack() {
							@Override
							public void run(int code, String text, Json info) {
								Func.loadUserInfo(activity, null);
								Func.loadSignInfo(activity, () -> new GoldToast(activity, Sign.get().todayGold, "金币 +").show());
							}
						},
						(code, text, info) -> ext.show(activity, text))
						.startThread();
				}
			}
		});
		// Loading the ad with the current user id is what eventually delivers the result that the
		// listener above handles.
		AppConfig.get().onADLoad(activity, User.get().id);
	}
}
