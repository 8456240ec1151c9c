// Stands in for an ad SDK's interstitial (full-screen) ad: a plain dialog that says it is an ad;
// closing it runs the close callback.
package com.app.ad;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd {

	private final Activity activity;
	private final String place;

	public InterstitialAd(Activity activity, String place) {
		this.activity = activity;
		this.place = place;
	}

	public void show(Runnable onClosed) {
		if (activity.isFinishing()) return;
		new AlertDialog.Builder(activity)
				.setTitle("广告")
				.setMessage("插屏广告（" + place + "）")
				.setPositiveButton("关闭", null)
				.setOnDismissListener(dialog -> onClosed.run())
				.show();
	}
}
