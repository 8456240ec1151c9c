// Stands in for WeChat sign-in (the WeChat SDK and its app cannot be had here): one button that
// signs in with a simulated WeChat account and returns.
package com.zenrolin.jianying.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;

import com.zenrolin.mycommon.UserManager;

import java.util.UUID;

public class WXLoginActivity extends Activity {

	public static void startActiviy(Activity activity) {
		activity.startActivity(new Intent(activity, WXLoginActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button login = new Button(this);
		login.setText("微信登录");
		login.setGravity(Gravity.CENTER);
		login.setOnClickListener(v -> {
			UserManager.getInstance().onLogin("wx_" + UUID.randomUUID());
			finish();
		});
		setContentView(login);
	}
}
