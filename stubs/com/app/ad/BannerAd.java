// Stands in for an ad SDK's banner ad: a plain strip that says it is an ad, delivered on the UI
// thread once "loaded".
package com.app.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.attach.Call;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BannerAd {

	private final Context context;

	public BannerAd(Context context) {
		this.context = context;
	}

	public void load(Call<View> onLoaded) {
		TextView banner = new TextView(context);
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.DKGRAY);
		banner.setBackgroundColor(Color.parseColor("#FFEFD5"));
		banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		new Handler(Looper.getMainLooper()).post(() -> onLoaded.run(banner));
	}
}
