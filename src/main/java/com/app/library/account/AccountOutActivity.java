/*
 * Withdrawal screen. It shows the bound Alipay name and account and the withdrawable amount, and
 * it posts a withdrawal request. The button checks in order that the field is non-empty, that both
 * Alipay fields are set, and that the text parses as an int. It then posts the amount, reloads
 * user info, clears the field, refreshes the amount text and shows a confirmation dialog. update
 * switches the name row between a prompt that opens AccountOutInfoActivity and the bound details,
 * and it runs again when that activity returns RESULT_OK.
 */
package com.app.library.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.attach.OnActivityResultListener;
import android.support.tool.Json;
import android.support.tool.Str;
import android.view.View;

import com.app.library.R;
import com.app.library.base.BaseTextDialog;
import com.app.library.base.Func;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.ProjectWhiteTitleActivity;
import com.app.library.user.User;

public class AccountOutActivity extends ProjectWhiteTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //返回
        setExitButton().setTitle("提现");

        //内容
        setContentView(R.layout.account_out_activity);

        //更新
        update();

        //按钮
        findText(R.id.account_out_button).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The empty check comes first so that an empty field gets its own message instead
                // of the parse-error one.
                if(findEdit(R.id.account_out_edit).getString().equals("")){
                    show("请输入提现金额");
                } else if(Str.isEmpty(User.get().alipayName) || Str.isEmpty(User.get().alipayCode)) {
                    show("请先完善支付宝账户");
                } else {

                    int money;
                    try {
                        // Only whole numbers parse. For example, "10.5" or "abc" throws here,
                        // shows the error and stops before any request.
                        money = Integer.parseInt(findEdit(R.id.account_out_edit).getString());
                    } catch (NumberFormatException e) {
                        show("请输入正确的提现金额");
                        return;
                    }

                    new Http(context, "/app/order/withdraw")
                            .post(new Json().put("withdrawPrice",money))
                            .onEnd(new HttpBack() {
                                @Override
                                public void run(int code, String message, Json data) {

                                    //重新加载用户信息
                                    Func.loadUserInfo(context, () -> {

                                        findEdit(R.id.account_out_edit).txt("");
                                        findText(R.id.account_out_all).txt("可提金额：" + User.get().accountPrice + "元");

                                        BaseTextDialog dialog = new BaseTextDialog(AccountOutActivity.this, "温馨提示","提现申请成功!请注意关注账户收款信息。");
                                        dialog.show();
                                    });
                                }
                            }, (code, message, data) ->
                                show(message)
                            )
                            .startThread();
                }
            }
        });

        // Shows the same text format as the post-withdrawal refresh, using the cached value at
        // screen open.
        findText(R.id.account_out_all).txt("可提金额：" + User.get().accountPrice + "元");
    }

    /**
     * Rebuilds the Alipay rows from the cached User. It is called on open and again after the info
     * screen reports success.
     */
    public void update() {

        if(Str.isEmpty(User.get().alipayName) || Str.isEmpty(User.get().alipayCode)) {

            //完善
            findText(R.id.account_out_name)
                    .txt("请先完善支付宝账户 >")
                    .onClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // One listener is added per tap, and it removes itself on the first
                            // result it sees, whatever that result is.
                            addOnActivityResultListener(new OnActivityResultListener() {
                                @Override
                                public void onActivityResult(int request, int result, Intent intent) {
                                    if(result == RESULT_OK) {
                                        // Only a RESULT_OK result for the Alipay info request code
                                        // refreshes the rows. A cancelled return leaves them as
                                        // they were.
                                        if(request == R.id.REQUEST_CODE_ALIPAY_INFO) {
                                            update();
                                        }
                                    }
                                    removeOnActivityResultListener(this);
                                }
                            });
                            startActivityForResult(new Intent(context, AccountOutInfoActivity.class), R.id.REQUEST_CODE_ALIPAY_INFO);
                        }
                    });

            // The account row stays hidden while either Alipay field is empty.
            findText(R.id.account_out_code).visible(View.GONE);

        } else {

            // Passing null removes the prompt's click handler, so once the account is bound the
            // name row no longer opens the info screen.
            findText(R.id.account_out_name).txt(User.get().alipayName).onClick(null);
            findText(R.id.account_out_code).txt(User.get().alipayCode).visible(View.VISIBLE);
        }
    }

}
