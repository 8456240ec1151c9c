// Stands in for the VIP purchase page: it pays through the Alipay stand-in, which answers unpaid,
// so membership is never bought here ("9000" would make the user VIP for a year).
package com.zenrolin.jianying.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.app.pay.PayTask;
import com.zenrolin.mycommon.UserManager;

public class VipActivity extends Activity {

	public static void startActiviy(Activity activity) {
		activity.startActivity(new Intent(activity, VipActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button pay = new Button(this);
		pay.setText("开通年度会员");
		pay.setOnClickListener(v -> new PayTask(this).pay("vip" + System.currentTimeMillis(), "年度会员", status -> {
			if ("9000".equals(status)) {
				UserManager.getInstance().onVip(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
				finish();
			} else {
				Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}));
		setContentView(pay);
	}
}
