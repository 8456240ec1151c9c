/*
 * Converts gold into coins. The screen shows the gold balance and a preview of goldCoin divided by
 * 1000. The "all" link fills the field with the whole balance. The button validates the entry and
 * then calls exchange, which sends the amount in the URL path, shows the server message, reloads
 * user info and refreshes both texts.
 */
package com.app.library.account;

import android.os.Bundle;
import android.support.tool.Json;
import android.support.ui.EditText;
import android.view.View;

import com.app.library.R;
import com.app.library.base.Func;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.ProjectWhiteTitleActivity;
import com.app.library.user.User;

//金币兑换喵币
public class GoldExchangeActivity extends ProjectWhiteTitleActivity {

    public EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //返回
        setExitButton().setTitle("兑换");

        //内容
        setContentView(R.layout.layout_gold_exchange);

        //金币
        findText(R.id.text_exchange_gold).txt(User.get().goldCoin);
        // Integer division shows whole coins only. For example, 2500 gold previews as 2, and
        // anything under 1000 previews as 0.
        findText(R.id.text_exchange_to).txt(User.get().goldCoin / 1000);

        //输入框
        edit = findEdit(R.id.edit_exchange_gold);

        //全部
        findText(R.id.text_exchange_all).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit.txt(User.get().goldCoin);
            }
        });

        //按钮
        findText(R.id.text_exchange_button).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(edit.getString().equals("")) {
                    show("请输入兑换金币数量");
                } else {
                    int gold;
                    try {
                        gold = Integer.parseInt(edit.getString());
                    } catch (NumberFormatException e) {
                        // Unparsable text becomes 0, so it falls into the same error branch as an
                        // out-of-range amount.
                        gold = 0;
                    }
                    // The accepted range is 1 up to the cached gold balance. For example, 0, 5000
                    // with a balance of 3000, or "x" all show the error.
                    if(gold > 0 && gold <= User.get().goldCoin) {

                        //兑换
                        exchange();

                    } else {
                        show("输入数量不正确");
                    }
                }
            }
        });
    }

    public void exchange() {

       // The raw field text is sent, which is the same text that passed validation in the click
       // handler.
       new Http(context, "/app/member/exchangeCat/" + edit.getString())
               .get()
               .onEnd(new HttpBack() {
                    @Override
                    public void run(int code, String message, Json data) {

                        // The server message is shown on success as well as on failure.
                        show(message);

                        //重新加载信息
                        Func.loadUserInfo(context, () -> {

                            //金币
                            findText(R.id.text_exchange_gold).txt(User.get().goldCoin);
                            // The same integer-division preview is recomputed from the reloaded
                            // balance.
                            findText(R.id.text_exchange_to).txt(User.get().goldCoin / 1000);
                        });
                    }
                }, new HttpBack() {
                   @Override
                   public void run(int code, String message, Json data) {
                       show(message);
                   }
               })
               .startThread();

    }
}
