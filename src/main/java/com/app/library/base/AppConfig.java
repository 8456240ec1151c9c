package com.app.library.base;

import android.app.Activity;
import android.support.attach.Call;

/**
 * What the rewards screens need from their host: rewarded and interstitial ads, Alipay payment and
 * the device's phone number. The host creates one implementation at start (see LocalAppConfig);
 * creating it makes it the one get() returns.
 */
public abstract class AppConfig {

	private static AppConfig config;

	protected AppConfig() {
		config = this;
	}

	public static AppConfig get() {
		return config;
	}

	/** Shows a rewarded ad; the activity gets R.id.ACTION_TTAD_REQUEST_CODE with RESULT_OK when watched. */
	public abstract void onADLoad(Activity activity, int userId);

	/** Shows an interstitial ad; onClosed runs once it has gone. */
	public abstract void onInsertScreenAd(Activity activity, ADInsertScreenType type, Runnable onClosed);

	/** Pays an order with Alipay; onPayEnd runs with the pay result once the payment screen returns. */
	public abstract void onAlipay(Activity activity, String outTradeNo, String body, Call<String> onPayEnd);

	/** The phone number of this device, or "" when it cannot be read. */
	public abstract String getSystemPhone();
}
