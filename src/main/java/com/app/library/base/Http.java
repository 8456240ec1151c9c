package com.app.library.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.custom.ext;
import android.support.tool.Json;

import com.app.library.R;
import com.app.library.user.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One JSON request to the rewards server. Paths are relative to the base URL, which is the system
 * property rewards.baseUrl when set, else the string resource rewards_base_url. The stored token
 * goes in the Authorization header. The answer is {code,msg,data}: code 200 runs the success
 * callback, anything else (and a failed connection, code -1) the failure callback; code 401 also
 * sends ACTION_USER_LOGIN so the rewards home asks for a login. start() blocks, startThread() runs
 * it on a new thread. onEnd callbacks run on the UI thread, onThreadEnd ones on the request thread.
 */
public class Http {

	public static final String BASE_URL_PROPERTY = "rewards.baseUrl";

	private final Context context;
	private final String path;
	private Json body;
	private HttpBack ok, fail;
	private boolean onUI;

	public Http(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public Http get() {
		body = null;
		return this;
	}

	public Http post(Json body) {
		this.body = body;
		return this;
	}

	public Http onEnd(HttpBack ok) {
		return onEnd(ok, null);
	}

	public Http onEnd(HttpBack ok, HttpBack fail) {
		this.ok = ok;
		this.fail = fail;
		onUI = true;
		return this;
	}

	public Http onThreadEnd(HttpBack ok, HttpBack fail) {
		this.ok = ok;
		this.fail = fail;
		onUI = false;
		return this;
	}

	public static String baseUrl(Context context) {
		String url = System.getProperty(BASE_URL_PROPERTY);
		return url != null ? url : context.getString(R.string.rewards_base_url);
	}

	public void startThread() {
		new Thread(this::start).start();
	}

	public void start() {
		Json json;
		try {
			json = new Json(request());
		} catch (Exception e) {
			ext.error("Http " + path + ": " + e);
			json = new Json().put("code", -1).put("msg", "网络连接失败，请稍后重试");
		}
		int code = json.i("code");
		if (code == 401) context.sendBroadcast(new Intent("ACTION_USER_LOGIN").setPackage(context.getPackageName()));
		HttpBack back = code == 200 ? ok : fail;
		if (back == null) return;
		Json result = json;
		if (onUI) new Handler(Looper.getMainLooper()).post(() -> back.run(code, result.s("msg"), result));
		else back.run(code, result.s("msg"), result);
	}

	private String request() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl(context) + path).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (User.get().token != null) connection.setRequestProperty("Authorization", User.get().token);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
