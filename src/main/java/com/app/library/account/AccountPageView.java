/*
 * Loading-wrapped list of account history records for one record type. The type picks both the
 * request URL in getItemUrl and the row view in getItemView: 2 is gold earnings, 3 is withdrawals,
 * 4 is top-ups, and any other value is coin exchanges. The load callback handed to start runs the
 * request. A non-empty result fills the recycler list, while an empty or failed result replaces
 * the content with EmptyView. Each row class fills the same item layout with a name, a time and a
 * signed amount read from its own JSON keys.
 */
package com.app.library.account;

import android.content.Context;
import android.support.attach.Call;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.support.tool.Json;
import android.support.ui.LoadingLayout;
import android.support.ui.RecyclerListView;
import android.support.ui.RelativeLayout;
import android.view.View;
import android.view.ViewGroup;

import com.app.library.R;
import com.app.library.base.EmptyView;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;

//账户页面
public class AccountPageView extends LoadingLayout {

    public RecyclerListView<Json> listView;

    /**
     * type must use the same numbers that both getItemView and getItemUrl switch on, or rows and
     * data will not match.
     */
    public AccountPageView(Context context, int type) {

        super(context);

        setContent(listView = new RecyclerListView<>(context));

        listView.onGetArrayListView(new CallArrayListView<Json>() {
            @Override
            public View run(int index, ArrayList<Json> list, ViewGroup view) {
                // The type captured from the constructor picks the row class for every item in the
                // list.
                return getItemView(type, list.get(index));
            }
        });

        start(new Call<View>() {
            @Override
            public void run(View o) {

                //根据类型获取地址
                new Http(context, getItemUrl(type))
                    .get()
                    .onEnd(new HttpBack() {
                        @Override
                        public void run(int code, String message, Json data) {
                            ArrayList<Json> list = data.getJsonList("data");
                            // An empty list swaps the recycler out for EmptyView instead of
                            // showing a blank list.
                            if(list.size() > 0) {
                                listView.setContent(list);
                            } else {
                                setContent(new EmptyView(context));
                            }
                        }
                    }, new HttpBack() {
                        @Override
                        public void run(int code, String message, Json data) {
                            // On failure EmptyView is shown as well, and no error message reaches
                            // the user.
                            setContent(new EmptyView(context));
                        }
                    })
                    .start();

            }
        });
    }

    //获取项目
    private View getItemView(int type, Json json) {
        // There is no case 1, so type 1 and any unknown type fall through to CatItemView.
        switch (type) {
            case 2:
                return new GoldItemView(context).update(json);
            case 3:
                return new CashItemView(context).update(json);
            case 4:
                return new InItemView(context).update(json);
        }
        return new CatItemView(context).update(json);
    }

    /**
     * The switch cases must stay paired with getItemView. For example, type 3 maps to the
     * withdrawal list here and to CashItemView there.
     */
    private String getItemUrl(int type) {
        switch (type) {
            case 2:
                return "/app/member/goldWinList";
            case 3:
                return "/app/order/withdrawList";
            case 4:
                return "/app/order/topUpList";
        }
        return "/app/member/memberExchangeList";
    }

    //表格项目
    private class InItemView extends RelativeLayout {

        public InItemView(Context context) {
            super(context);
            setContentView(R.layout.layout_account_item);
        }

        /**
         * For example, rechargeCat "50" is displayed as "+50" under a fixed top-up label.
         */
        public InItemView update(Json json) {
            findText(R.id.text_account_item_name).txt("喵币充值");
            findText(R.id.text_account_item_time).txt(json.s("rechargeTime"));
            findText(R.id.text_account_item_value).txt("+" + json.s("rechargeCat"));
            return this;
        }

    }

    //表格项目
    private class CatItemView extends RelativeLayout {

        public CatItemView(Context context) {
            super(context);
            setContentView(R.layout.layout_account_item);
        }

        public CatItemView update(Json json) {
            // For example, goldNum "1000" and winCat "1" show the gold amount before the exchange
            // label and "+1" as the value.
            findText(R.id.text_account_item_name).txt(json.s("goldNum") + "金币兑换");
            findText(R.id.text_account_item_time).txt(json.s("createTime"));
            findText(R.id.text_account_item_value).txt("+" + json.s("winCat"));
            return this;
        }

    }

    //表格项目
    private class GoldItemView extends RelativeLayout {

        public GoldItemView(Context context) {
            super(context);
            setContentView(R.layout.layout_account_item);
        }

        public GoldItemView update(Json json) {
            // The row name comes from the record's own sourceName, unlike the rows with a fixed
            // label.
            findText(R.id.text_account_item_name).txt(json.s("sourceName"));
            findText(R.id.text_account_item_time).txt(json.s("winDate"));
            findText(R.id.text_account_item_value).txt("+" + json.s("winGold"));
            return this;
        }

    }

    //表格项目
    private class CashItemView extends RelativeLayout {

        public CashItemView(Context context) {
            super(context);
            setContentView(R.layout.layout_account_item);
        }

        public CashItemView update(Json json) {
            findText(R.id.text_account_item_name).txt("喵币提现");
            findText(R.id.text_account_item_time).txt(json.s("withdrawTime"));
            // Withdrawals are the only rows with a minus sign, for example withdrawCat "20" shows
            // as "-20".
            findText(R.id.text_account_item_value).txt("-" + json.s("withdrawCat"));
            return this;
        }

    }
}
