/*
 * Edits the Alipay name and account number stored for the user. Each of the two rows opens an
 * EditDialog. The entered value is posted to the bind endpoint together with the other field's
 * current cached value, because each request carries both fields. After the server accepts, the
 * cached User and the row text are updated and RESULT_OK is set. AccountOutActivity uses that
 * result to refresh its rows.
 */
package com.app.library.account;

import android.os.Bundle;
import android.support.attach.Call;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.tool.Str;
import android.support.ui.LinearLayout;
import android.support.widget.ToolButton;
import android.view.View;

import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.ProjectWhiteTitleActivity;
import com.app.library.user.EditDialog;
import com.app.library.user.User;

public class AccountOutInfoActivity extends ProjectWhiteTitleActivity {

    public ToolButton buttonName;
    public ToolButton buttonCode;

    public LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //返回
        setExitButton().setTitle("支付宝账号");

        // The screen is a white vertical container built in code, with the two rows added below.
        setContentView(layout = new LinearLayout(context).vertical().padding(dp(10)).back(Color.WHITE));

        layout.add(buttonName = new ToolButton(context, "姓名").arrow().lineBottom());
        // A stored value is shown only when it is non-empty, so an unbound row shows just its
        // label.
        if(!Str.isEmpty(User.get().alipayName)) {
            buttonName.value(User.get().alipayName);
        }
        layout.add(buttonCode = new ToolButton(context, "账号").arrow());

        buttonName.onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new EditDialog(AccountOutInfoActivity.this, "支付宝姓名", "姓名：", new Call<String>() {
                    @Override
                    public void run(String v) {

                        //绑定支付宝
                        new Http(context, "/app/member/bindAliPayAccount")
                            .post(new Json().put("accountName", v).put("aliPayAccount", User.get().alipayCode))
                            .onEnd(new HttpBack() {
                                @Override
                                public void run(int code, String message, Json data) {

                                    // The local cache changes only after the server accepts. A
                                    // failure leaves both the cache and the row untouched.
                                    User.get().setAlipayName(v);

                                    buttonName.value(v);

                                    // The result is set without finishing, so the caller receives
                                    // RESULT_OK when the user leaves by the exit button.
                                    setResult(RESULT_OK);

                                }
                            }, (code, message, data) -> show(message))
                            .startThread();
                    }
                }).show();
            }
        });

        if(!Str.isEmpty(User.get().alipayCode)) {
            buttonCode.value(User.get().alipayCode);
        }

        buttonCode.onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new EditDialog(AccountOutInfoActivity.this, "支付宝账号", "账号：", new Call<String>() {
                    @Override
                    public void run(String v) {

                        //绑定支付宝
                        new Http(context, "/app/member/bindAliPayAccount")
                                .post(new Json().put("accountName", User.get().alipayName).put("aliPayAccount", v))
                                .onEnd(new HttpBack() {
                                    @Override
                                    public void run(int code, String message, Json data) {

                                        // The cache and the row text are updated only on success.
                                        // Errors just show the server message.
                                        User.get().setAlipayCode(v);

                                        buttonCode.value(v);

                                        setResult(RESULT_OK);

                                    }
                                }, (code, message, data) -> show(message))
                            .startThread();
                    }
                }).show();
            }
        });
    }

}
