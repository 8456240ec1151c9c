/*
 * Runs a phone-number login in a modal dialog. A static flag is set in the constructor and cleared
 * when dismissal finishes, so open() ignores calls while a dialog is up. LoginLayout takes a phone
 * number and a numeric code: its send button asks the server to send a code, and its login button
 * posts both. Through the first handler, the login button passes the reply's msg value to
 * loginFinish. BingLayout offers a one-button authorization login for the configured system phone,
 * plus a link that swaps the dialog's content to LoginLayout. loginFinish stores the value it
 * receives as the user token, reloads user info and, after the dialog is dismissed, shows a toast
 * and runs onFinish.
 */
package com.app.library.user;

import android.app.Activity;
import android.content.Context;
import android.support.attach.Call;
import android.support.attach.CallBack;
import android.support.custom.Res;
import android.support.custom.WaitTextView;
import android.support.custom.ext;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.tool.Str;
import android.support.tool.Sys;
import android.support.ui.CustomDialog;
import android.support.ui.EditText;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Selector;
import android.support.ui.Style;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.support.widget.TaskButton;
import android.view.View;

import com.app.library.base.AppConfig;
import com.app.library.base.Func;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;

public class LoginDialog extends CustomDialog {

    /**
     * Static, so every LoginDialog in the process shares it; it is true from construction until
     * the dismiss-finish callback clears it.
     */
    private static boolean isLoading = false;
    /**
     * Runs only from loginFinish, after the dialog is dismissed.
     */
    public Runnable onFinish;

    public LoginDialog(Activity activity, Runnable onFinish) {
        super(activity);
        isLoading = true;
        onDismissFinish((a) -> isLoading = false);
        this.onFinish = onFinish;
        shadow(0.6f).contentView(new LoginLayout(context), new Pos(Pos.MATCH, Pos.CONTENT).toCenter().margin(dp(30)));
    }

    public static void open(Activity activity, Runnable onFinish) {
        // When a dialog is already showing, the call does nothing and this onFinish never runs.
        if (!isLoading) new LoginDialog(activity, onFinish).show();
    }

    private class LoginLayout extends LinearLayout {
        public LinearLayout layoutPhone, layoutCode;
        public EditText phone, code;
        public WaitTextView send;

        public LoginLayout(Context context) {
            super(context);
            onClick(null);
            vertical().padding(dp(10)).back(new Style(Color.WHITE).radius(dp(10)));
            add(new TextView(context).txt("绑定手机号").size(sp(18)).paintFakeBold(), new Poi().toHCenter().margin(dp(10)));
            add(layoutPhone = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT).margin(dp(10), dp(20), dp(10), 0));
            add(layoutCode = new LinearLayout(context), new Poi(Pos.MATCH, Pos.CONTENT).margin(dp(10)));
            layoutPhone.add(new TextView(context).txt("手机号："), new Poi().toVCenter());
            layoutPhone.add(phone = new EditText(context).hint("请输入手机号").back(0).padding(dp(10)), new Poi(Pos.MATCH, Pos.CONTENT).toVCenter());
            phone.inputTypeNumber().maxEms(11);
            layoutCode.add(new TextView(context).txt("验证码："), new Poi().toVCenter());
            // Weight 1 lets the code field take the width left after the label and the send
            // button.
            layoutCode.add(code = new EditText(context).hint("请输入验证码").back(0).padding(dp(10)), new Poi(Pos.MATCH, Pos.CONTENT, 1).toVCenter());
            code.inputTypeNumber().maxEms(6);
            layoutCode.add(send = new WaitTextView(LoginDialog.this.activity));
            send.txt("发送验证码").color(Color.GRAY).size(sp(12)).padding(dp(10)).back(new StyleRipple(Color.PRESS));
            // Guard for the send button: it closes the keyboard for both fields, then returns
            // false with a toast when the phone field is empty and true otherwise; only emptiness
            // is checked here, and the 11-character length is checked at login.
            send.oncheck(new CallBack<Boolean>() {
                @Override
                public Boolean run(Boolean aBoolean) {
                    Sys.closeInput(context, phone);
                    Sys.closeInput(context, code);
                    if (phone.getString().equals("")) {
                        ext.show(context, "请正确输入手机号");
                        return false;
                    } else {
                        return true;
                    }
                }
            }).onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone number is appended to the path; both handlers toast the reply's
                    // msg value, so the user sees the server's message either way.
                    new Http(context, "/app/sendLoginCode/" + phone.getString()).get().onEnd(messageHttpBack(), messageHttpBack()).startThread();
                }
            });

            add(new TaskButton(context, "登录", "登录中...").color(Color.WHITE).back(new Selector(Res.DeepBlue, Res.LightBlue, dp(30))).onClick(new Call<TaskButton>() {
                public void run(final TaskButton button) {
                    Sys.closeInput(context, phone);
                    Sys.closeInput(context, code);
                    // The phone must be exactly 11 characters and the code exactly 6, checked in
                    // that order; for example, a 10-digit phone with a valid code shows only the
                    // phone message and sends nothing.
                    if (phone.getString().length() != 11) {
                        ext.show(context, "请正确输入手机号");
                    } else if (code.getString().length() != 6) {
                        ext.show(context, "请正确输入验证码");
                    } else {
                        new Http(context, "/app/login")
                                .post(new Json().put("phone", phone.getString()).put("code", code.getString()))
                                .onThreadEnd(new HttpBack() {
                                    @Override
                                    public void run(int code, String msg, Json json) {
                                        // The reply's msg field is what loginFinish stores as the
                                        // token.
                                        loginFinish(json.s("msg"));
                                    }
                                }, messageHttpBack()).start();
                    }
                }
            }), new Poi(dp(200), dp(40)).toHCenter().top(dp(20)).bottom(dp(20)));
        }
    }

    private class BingLayout extends LinearLayout {
        public BingLayout(Context context) {
            super(context);

            onClick(null);
            vertical().padding(dp(10)).back(new Style(Color.WHITE).radius(dp(10)));
            add(new TextView(context).txt("绑定账户").size(sp(18)).paintFakeBold(), new Poi().toHCenter().margin(dp(10)));
            // The system phone from AppConfig is displayed through Str.hidePhone, while the login
            // below appends the raw AppConfig value to the request path.
            add(new TextView(context).txt(Str.hidePhone(AppConfig.get().getSystemPhone())).size(sp(26)).paintFakeBold(), new Poi().top(dp(30)).bottom(dp(20)).toHCenter());
            add(new TaskButton(context, "登录", "登录中...").color(Color.WHITE).back(new Selector(Res.DeepBlue, Res.LightBlue, dp(30))).onClick(new Call<TaskButton>() {
                public void run(final TaskButton button) {
                    new Http(context, "/app/authorizationLogin/" + AppConfig.get().getSystemPhone())
                            .get().onThreadEnd(new HttpBack() {
                        @Override
                        public void run(int code, String msg, Json json) {
                            loginFinish(json.s("msg"));
                        }
                    }, messageHttpBack()).start();
                }
            }), new Poi(dp(200), dp(40)).toHCenter().top(dp(20)).bottom(dp(20)));
            add(new TextView(context).txt("登录其他账号").color(Color.GRAY).onClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the dialog content with a fresh LoginLayout, using the same layout
                    // parameters as the constructor.
                    LoginDialog.this.contentView(new LoginLayout(context), new Pos(Pos.MATCH, Pos.CONTENT).toCenter().margin(dp(30)));
                }
            }), new Poi().toHCenter().bottom(dp(30)));
        }
    }

    /**
     * Sets the token first, then hands loadUserInfo a callback that registers the dismiss-finish
     * action and dismisses the dialog; the toast and onFinish run from that action.
     */
    private void loginFinish(String token) {
        User.get().setToken(token);
        Func.loadUserInfo(context, () -> onDismissFinish(new Call<CustomDialog>() {
            @Override
            public void run(CustomDialog customDialog) {
                ext.show(context, "登录成功");
                onFinish.run();
            }
        }).dismiss());
    }

    private HttpBack messageHttpBack() {
        // Creates a new handler on each call; it ignores the code and toasts whatever the reply's
        // msg field holds.
        return (code, msg, json) -> ext.show(context, json.s("msg"));
    }
}
