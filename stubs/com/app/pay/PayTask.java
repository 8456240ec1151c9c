// Stands in for the Alipay SDK's payment (PayTask): no payment can be made here, so it answers
// unpaid ("6001", cancelled). Only tests may call setPaid(true): then it acts as a completed
// payment, telling the rewards server of it (as Alipay's notify would) and answering "9000".
package com.app.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.attach.Call;
import android.support.tool.Json;

import com.app.library.base.Http;

public class PayTask {

	private static boolean paid;
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For tests only. */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	/** Runs onPayEnd on the UI thread with the result status: "9000" paid, "6001" cancelled. */
	public void pay(String outTradeNo, String body, Call<String> onPayEnd) {
		boolean pay = paid;
		new Thread(() -> {
			if (pay) new Http(activity, "/alipay/notify").post(new Json().put("outTradeNo", outTradeNo).put("tradeStatus", "TRADE_SUCCESS")).start();
			new Handler(Looper.getMainLooper()).post(() -> onPayEnd.run(pay ? "9000" : "6001"));
		}).start();
	}
}
