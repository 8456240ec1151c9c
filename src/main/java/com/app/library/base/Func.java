package com.app.library.base;

import android.content.Context;
import android.content.Intent;
import android.support.custom.ext;
import android.support.tool.Json;

import com.app.library.sign.Sign;
import com.app.library.user.User;

/**
 * Reloads the user and the sign-in state from the rewards server. Each call returns at once; when
 * the answer is in, User or Sign is updated and stored, ACTION_USER_UPDATE or ACTION_SIGN_UPDATE is
 * sent to the open screens, and then the callback (may be null) runs on the UI thread. On a failed
 * request the server's message is shown and the callback runs with the old values.
 */
public class Func {

	public static void loadUserInfo(Context context, Runnable callback) {
		new Http(context, "/app/member/info")
				.get()
				.onEnd((code, msg, body) -> {
					User.get().update(body.j("data"));
					finish(context, "ACTION_USER_UPDATE", callback);
				}, (code, msg, body) -> {
					ext.show(context, msg);
					finish(context, null, callback);
				})
				.startThread();
	}

	public static void loadSignInfo(Context context, Runnable callback) {
		new Http(context, "/app/sign/signInfo")
				.get()
				.onEnd((code, msg, body) -> {
					Json data = body.j("data");
					Sign sign = Sign.get() != null ? Sign.get() : new Sign(context.getApplicationContext());
					sign.update(data);
					sign.setWeeks(data.s("weeks"));
					finish(context, "ACTION_SIGN_UPDATE", callback);
				}, (code, msg, body) -> {
					ext.show(context, msg);
					finish(context, null, callback);
				})
				.startThread();
	}

	private static void finish(Context context, String action, Runnable callback) {
		if (action != null) context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
		if (callback != null) callback.run();
	}
}
