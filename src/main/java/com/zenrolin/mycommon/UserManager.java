/*
 * Keeps sign-in and membership state in the private "user" preferences. init must run before any
 * other method, because each of them reads or writes that preferences object.
 */
package com.zenrolin.mycommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户状态: signed in (WeChat) and VIP, kept in the "user" preferences.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private SharedPreferences mSp;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // Signed in means some openid is stored, whatever its value.
        return mSp.getString("openid", null) != null;
    }

    public boolean isVip() {
        // Membership counts only while signed in and before vip_end; a missing end time reads as
        // 0, so the user is then never VIP.
        return isLogin() && mSp.getLong("vip_end", 0) > System.currentTimeMillis();
    }

    /** 登录成功 */
    public void onLogin(String openid) {
        mSp.edit().putString("openid", openid).apply();
    }

    /** 开通会员 until the given time (ms) */
    public void onVip(long endTime) {
        mSp.edit().putLong("vip_end", endTime).apply();
    }
}
