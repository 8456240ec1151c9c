package com.app.library.user;

import android.content.Context;
import android.support.tool.Json;
import android.support.tool.Share;
import android.support.tool.ShareClass;

/**
 * The logged-in user, kept in the "appUser" store. An id of 0 means nobody is logged in. init() must
 * run once with the application context (DefaultAppConfig does it) before the rewards screens open.
 */
public class User extends ShareClass {

	private static User user;

	public int id, catCoin, goldCoin, videoGold, perfectGold, inviteGold;
	public float accountPrice;
	public boolean man, stimulateVideo, perfect;
	public String name = "", phone = "", inviteCode = "", parentCode = "", alipayName = "", alipayCode = "", token = "";

	private User(Share share) {
		super(share);
		getAll(this);
	}

	public static void init(Context context) {
		user = new User(new Share(context.getApplicationContext(), "appUser"));
	}

	public static User get() {
		if (user == null) throw new IllegalStateException("User.init(context) has not run");
		return user;
	}

	/**
	 * Copies the server's member info (GET /app/member/info) into the fields and stores them. The
	 * server names differ: nickName is name, sex 1 is man, accountName/aliPayAccount the Alipay pair.
	 */
	public void update(Json info) {
		id = info.i("id");
		phone = info.s("phone");
		name = info.s("nickName");
		man = info.i("sex") == 1;
		inviteCode = info.s("inviteCode");
		parentCode = info.s("parentCode");
		goldCoin = info.i("goldCoin");
		catCoin = info.i("catCoin");
		accountPrice = info.f("accountPrice");
		videoGold = info.i("videoGold");
		perfectGold = info.i("perfectGold");
		inviteGold = info.i("inviteGold");
		stimulateVideo = info.b("stimulateVideo");
		perfect = info.b("perfect");
		alipayName = info.s("accountName");
		alipayCode = info.s("aliPayAccount");
		setAll(this);
	}

	public void setToken(String token) {
		setValue(this, "token", token);
	}

	public void setAlipayName(String alipayName) {
		setValue(this, "alipayName", alipayName);
	}

	public void setAlipayCode(String alipayCode) {
		setValue(this, "alipayCode", alipayCode);
	}

	public void setMan(boolean man) {
		setValue(this, "man", man);
	}
}
