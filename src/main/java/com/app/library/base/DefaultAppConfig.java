package com.app.library.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.attach.Call;
import android.telephony.TelephonyManager;

import com.app.library.R;
import com.app.library.main.TTAdActivity;
import com.app.library.sign.Sign;
import com.app.library.user.User;
import com.app.pay.PayTask;
import com.app.ad.InterstitialAd;

/**
 * The host's AppConfig: create one in Application.onCreate (new DefaultAppConfig(this)). It loads
 * the stored User and Sign. Rewarded ads are the simulated ad TTAdActivity; interstitials and Alipay
 * go to their SDKs (here the stand-ins InterstitialAd and PayTask).
 */
public class DefaultAppConfig extends AppConfig {

	private final Context context;

	public DefaultAppConfig(Context context) {
		this.context = context.getApplicationContext();
		User.init(context);
		new Sign(context.getApplicationContext());
	}

	@Override
	public void onADLoad(Activity activity, int userId) {
		activity.startActivityForResult(new Intent(activity, TTAdActivity.class), R.id.ACTION_TTAD_REQUEST_CODE);
	}

	@Override
	public void onInsertScreenAd(Activity activity, ADInsertScreenType type, Runnable onClosed) {
		new InterstitialAd(activity, type.name()).show(onClosed);
	}

	@Override
	public void onAlipay(Activity activity, String outTradeNo, String body, Call<String> onPayEnd) {
		new PayTask(activity).pay(outTradeNo, body, onPayEnd);
	}

	@Override
	public String getSystemPhone() {
		// The number needs the phone-number permission; without it (or a SIM) there is none.
		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) return "";
		try {
			String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return phone == null ? "" : phone.replaceAll("^\\+?86", "");
		} catch (SecurityException e) {
			return "";
		}
	}
}
