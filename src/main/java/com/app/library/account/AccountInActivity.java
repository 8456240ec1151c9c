/*
 * Coin top-up screen. It shows the user's coin balance, lets the user pick a payment method, and
 * lets them pick one of the top-up packages fetched from the server. The button posts an order for
 * the selected package's id. The order reply's trade number and body go to AppConfig's Alipay
 * call. When that call reports back, the order status is queried, user info is reloaded, and the
 * activity finishes with RESULT_OK. ItemLayout owns the package list and keeps a "select" flag
 * inside each Json item, which getSelect reads when the button is pressed.
 */
package com.app.library.account;

import android.content.Context;
import android.os.Bundle;
import android.support.attach.Call;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.support.tool.Json;
import android.support.tool.Str;
import android.support.ui.GridView;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Style;
import android.view.View;
import android.view.ViewGroup;

import com.app.library.R;
import com.app.library.base.AppConfig;
import com.app.library.base.Func;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.ProjectWhiteTitleActivity;
import com.app.library.user.User;

public class AccountInActivity extends ProjectWhiteTitleActivity {

    public LinearLayout layoutWeixin;
    public LinearLayout layoutAlipay;

    public LinearLayout layoutGridView;

    public ItemLayout itemLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //返回
        setExitButton().setTitle("喵币充值");

        //内容
        setContentView(R.layout.account_in_activity);

        // The balance is read once from the cached User here and is not refreshed on this screen
        // afterwards.
        findText(R.id.account_in_count_gold).txt(User.get().catCoin);

        //支付方式
        layoutWeixin = (LinearLayout) findViewById(R.id.account_in_weixin);
        layoutAlipay = (LinearLayout) findViewById(R.id.account_in_alipay);
        // Each method layout deselects the other when clicked, so at most one of the two shows as
        // selected.
        layoutWeixin.onClick(view -> {
            layoutAlipay.select(false);
            layoutWeixin.select(true);
        });
        // The chained select(true) at the end makes the Alipay layout the selected one when the
        // screen opens.
        layoutAlipay.onClick(v -> {
            layoutAlipay.select(true);
            layoutWeixin.select(false);
        }).select(true);

        layoutGridView = (LinearLayout) findViewById(R.id.account_in_gridview);
        layoutGridView.add(itemLayout = new ItemLayout(context), new Poi(Pos.MATCH, Pos.CONTENT));

        // The package grid fills in asynchronously, so this handler also runs before any package
        // exists.
        findText(R.id.account_in_button).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelect returns null until the package list has loaded, and a null selection
                // makes this click do nothing.
                Json select = itemLayout.getSelect();
                if(select != null) {
                    //发起订单
                    new Http(context, "/app/order/memberTopUp")
                            .post(new Json().put("projectId", select.i("id")))
                            .onEnd(new HttpBack() {
                                @Override
                                public void run(int code, String message, Json data) {
                                    // The order's payment fields sit under the response's inner
                                    // "data" object, not at its top level.
                                    Json json = data.j("data");
                                    // The String passed back from the Alipay call is not used.
                                    // Only the trade number captured from the order reply drives
                                    // the status query.
                                    AppConfig.get().onAlipay(AccountInActivity.this, json.s("outTradeNo"), json.s("body"), new Call<String>() {
                                        @Override
                                        public void run(String v) {
                                            //状态查询
                                            new Http(context, "/app/order/topUpSelect/" + json.s("outTradeNo"))
                                                    .get()
                                                    .onEnd(new HttpBack() {
                                                        @Override
                                                        public void run(int code, String message, Json data) {
                                                            // User info is reloaded before RESULT_OK is set, so
                                                            // the screen that receives the result reads the new
                                                            // balance when it refreshes.
                                                            Func.loadUserInfo(context, () -> {
                                                                setResult(RESULT_OK);
                                                                finish();
                                                            });
                                                        }
                                                    }, new HttpBack() {
                                                        @Override
                                                        public void run(int code, String message, Json data) {
                                                            // On a failed status query only the message is
                                                            // shown, and the activity stays open.
                                                            show(message);
                                                        }
                                                    }).startThread();
                                        }
                                    });
                                }
                            }, new HttpBack() {
                                @Override
                                public void run(int code, String message, Json data) {
                                    // If the order cannot be created, the server message is shown
                                    // and no payment starts.
                                    show(message);
                                }
                            })
                            .startThread();
                }
            }
        });
    }

    //表格栏目
    private class ItemLayout extends GridView<Json> {

        public ItemLayout(Context context) {

            super(context);

            // The grid uses three columns, a 15dp top and bottom padding and 10dp spacing between
            // cells.
            autosize(true).columns(3).padding(0, dp(15), 0, dp(15)).spacing(dp(10));

            onGetArrayListView(new CallArrayListView<Json>() {
                @Override
                public View run(int index, ArrayList<Json> list, ViewGroup view) {
                    // Each cell is a fresh AccountInItemView built from the Json at that index, so
                    // its highlight reflects the item's flag at build time.
                    return new AccountInItemView(list.get(index));
                }
            });

            // The list is fetched in the constructor on a background thread, and the grid stays
            // empty until the reply arrives.
            Http http = new Http(context, "/app/order/topUpProjectList");
            http.get()
                .onEnd(new HttpBack() {
                    @Override
                    public void run(int code, String message, Json data) {

                        //所有
                        ArrayList<Json> list = data.getJsonList("data");

                        //默认选中第一项
                        list.get(0).put("select", true);

                        setContent(list);
                    }
                }).startThread();
        }

        //获取选中数据
        public Json getSelect() {

            // alist is the grid's backing list set by setContent. The first item whose "select"
            // flag is true is returned.
            for(Json javaBean: alist) {
                if(javaBean.b("select")) {
                    return javaBean;
                }
            }

            return null;
        }

        //栏目
        private class AccountInItemView extends LinearLayout {

            /**
             * The package data behind this cell. Its "select" flag decides the highlight.
             */
            public Json json;

            public LinearLayout layoutRoot;

            public AccountInItemView(Json json) {

                super(ItemLayout.this.context);

                this.json = json;

                setContentView(R.layout.account_in_itemview);

                findText(R.id.account_in_gold).txt(json.i("catNum"));
                // The price field is read as a float and formatted with 2 as the decimal count.
                findText(R.id.account_in_money).txt(Str.formatFloat(json.f("costPrice"), 2));

                onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // All flags are cleared before this one is set, which keeps exactly one
                        // package selected across taps.
                        for (Json project: alist) {
                            project.put("select", false);
                        }

                        json.put("select", true);

                        // modify rebuilds the cells, which is needed because the highlight is only
                        // applied when a cell is constructed.
                        ItemLayout.this.modify();
                    }
                });

                //选中样式
                layoutRoot = (LinearLayout)findViewById(R.id.account_in_itemview_root);
                // Only the selected cell gets the blue text and the bordered, rounded background.
                // Other cells keep the layout's default look.
                if(json.b("select")) {
                    findText(R.id.account_in_gold).color(0xFF396BFF);
                    findText(R.id.account_in_money).color(0xFF396BFF);
                    layoutRoot.back(new Style(0xFFEBF0FF).radius(dp(5)).stroke(dp(1), 0xFF396BFF));
                }
            }
        }
    }

}
