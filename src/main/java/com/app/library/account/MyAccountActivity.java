/*
 * Wallet screen. A collapsing layout holds a ValueLayout header and exchange/top-up links above a
 * pager of three history tabs. The exchange and top-up links open their activities and call
 * valueLayout.update when those activities return. Each tab pairs a label view with an
 * AccountPageView of types 1, 2 and 3. An intent extra "type" of 2 opens the gold tab first.
 */
package com.app.library.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.attach.OnActivityResultListener;
import android.support.custom.CollapsingLayout;
import android.support.custom.ControlPager;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Position;
import android.support.ui.RelativeLayout;
import android.view.View;

import com.app.library.R;
import com.app.library.base.ProjectWhiteTitleActivity;
import com.app.library.main.ValueLayout;

public class MyAccountActivity extends ProjectWhiteTitleActivity {

    //视图
    public ValueLayout valueLayout;

    //折叠视图
    public CollapsingLayout collapsingLayout;

    /**
     * Entries are matched by index with listPage, so listItem at position i labels listPage at
     * position i.
     */
    public ArrayList<View> listItem = new ArrayList<View>();//标签视图
    public ArrayList<View> listPage = new ArrayList<View>();//页面

    //滑动控制器
    public ControlPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //toolbar
        setExitButton().setTitle("我的钱包");

        //account_view
        setContentView(collapsingLayout = new CollapsingLayout(this,
            new LinearLayout(context).vertical().back(Color.WHITE)
            .add(valueLayout = new ValueLayout(this), new Poi(Pos.MATCH, Pos.CONTENT).margin(dp(15)))
            .add(new RelativeLayout(context).padding(0, 0, 0, dp(10)).contentView(R.layout.layout_account)),
            new Panel(context),
            pager = new ControlPager(context, Position.TOP)
        ));
        // The collapsing layout gets a white background to match the white header container inside
        // it.
        collapsingLayout.setBackgroundColor(Color.WHITE);

        //兑换
        findText(R.id.text_account_go_exchange).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addOnActivityResultListener(new OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int request, int result, Intent intent) {
                        // The header refreshes on any return with this request code, whether or
                        // not the result is RESULT_OK.
                        if(request == R.id.REQUEST_CODE_EXCHANGE) {
                            valueLayout.update();
                        }
                        // The listener removes itself after one result, so repeated taps do not
                        // pile up refreshes.
                        removeOnActivityResultListener(this);
                    }
                });

                startActivityForResult(new Intent(context, GoldExchangeActivity.class), R.id.REQUEST_CODE_EXCHANGE);

            }
        });

        //充值
        findText(R.id.text_account_go_add).onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addOnActivityResultListener(new OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int request, int result, Intent intent) {
                        // The top-up screen is started with the exchange request code below, so
                        // this same check matches its return.
                        if(request == R.id.REQUEST_CODE_EXCHANGE) {
                            valueLayout.update();
                        }
                        removeOnActivityResultListener(this);
                    }
                });

                startActivityForResult(new Intent(context, AccountInActivity.class), R.id.REQUEST_CODE_EXCHANGE);
            }
        });

        listItem.add(new AccountControlView(context, "喵币明细"));
        listItem.add(new AccountControlView(context, "金币明细"));
        listItem.add(new AccountControlView(context, "提现明细"));

        // Type 1 has no case of its own in AccountPageView, so it falls to the coin exchange list.
        listPage.add(new AccountPageView(context, 1));
        listPage.add(new AccountPageView(context, 2));
        listPage.add(new AccountPageView(context, 3));

        //页面
        pager.setContent(listPage, listItem);

        //指定
        if(getIntentInt("type", 1) == 2) {
            pager.select(1);
        }
    }

}
