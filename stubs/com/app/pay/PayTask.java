// Stands in for the Alipay SDK's payment (PayTask): no payment can be made here, so it always
// answers unpaid ("6001", cancelled).
package com.app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.attach.Call;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Runs onPayEnd on the UI thread with the result status: "9000" paid, "6001" cancelled. */
	public void pay(String outTradeNo, String body, Call<String> onPayEnd) {
		new Handler(Looper.getMainLooper()).post(() -> onPayEnd.run("6001"));
	}
}
