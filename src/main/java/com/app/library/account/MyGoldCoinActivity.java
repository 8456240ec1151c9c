/*
 * Shows the user's gold coin balance, a button that opens GoldExchangeActivity, and a list of
 * earnings loaded from "/app/member/goldWinList". The three views are stacked in a
 * CollapsingLayout. As that layout scrolls, the inner layouts of the balance panel and the button
 * get a white background whose alpha follows the scroll percent. The list view runs its own
 * request when it starts. It swaps itself for an EmptyView when the server returns no rows or the
 * request fails.
 */
package com.app.library.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.attach.Call;
import android.support.attach.CallArrayListView;
import android.support.custom.CollapsingLayout;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.ui.LinearLayout;
import android.support.ui.LoadingLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RecyclerListView;
import android.support.ui.RelativeLayout;
import android.view.View;
import android.view.ViewGroup;

import com.app.library.R;
import com.app.library.base.EmptyView;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;
import com.app.library.base.ProjectWhiteTitleActivity;
import com.app.library.user.User;

public class MyGoldCoinActivity extends ProjectWhiteTitleActivity {

    /**
     * Header panel. The balance is read from User.get().goldCoin once, when the panel is built,
     * and nothing here refreshes it afterwards.
     */
    private class AccountPanel extends LinearLayout {

        /**
         * Public so the scroll listener in onCreate can recolor this inner layout.
         */
        public RelativeLayout layout_2;

        public AccountPanel(Context context) {
            super(context);
            back(Color.BACK);
            add(layout_2 = new RelativeLayout(context).contentView(R.layout.layout_account_panel), new Poi(Pos.MATCH, Pos.CONTENT));
            findText(R.id.text_account_value).txt(Integer.valueOf(User.get().goldCoin));
        }

    }

    /**
     * Strip holding the exchange button; its inner layout is recolored on scroll just like the
     * panel's.
     */
    private class AccountButton extends LinearLayout {

        public LinearLayout layoutButton;
        public RelativeLayout layout_2;

        public AccountButton(Context context) {
            super(context);
            back(Color.BACK);
            add(layout_2 = new RelativeLayout(context).contentView(R.layout.layout_account_button), new Poi(Pos.MATCH, Pos.CONTENT));

            layoutButton = (LinearLayout) findViewById(R.id.layout_account_button);
            layoutButton.onClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the outer activity to start the exchange screen, because this view is
                    // not an activity.
                    MyGoldCoinActivity.this.startActivity(new Intent(context, GoldExchangeActivity.class));
                }

            });
        }

    }

    /**
     * One earnings row; update fills it from a list entry and returns this so the adapter can
     * build and fill it in one expression.
     */
    private class AccountItemView extends RelativeLayout {

        public AccountItemView(Context context) {
            super(context);
            setContentView(R.layout.layout_account_item);
        }

        public AccountItemView update(Json item) {
            // The fields sourceName, winDate and winGold are read as strings and shown
            // unformatted.
            findText(R.id.text_account_item_name).txt(item.s("sourceName"));
            findText(R.id.text_account_item_time).txt(item.s("winDate"));
            findText(R.id.text_account_item_value).txt(item.s("winGold"));
            return this;
        }

    }

    /**
     * Loading wrapper around the earnings list; its content is either the RecyclerListView or, on
     * empty or failed loads, an EmptyView.
     */
    private class AccountListView extends LoadingLayout {

        public RecyclerListView<Json> listView;

        public AccountListView(Context context) {
            super(context);
            setContent(listView = new RecyclerListView<>(context));
            listView.onGetArrayListView(new CallArrayListView<Json>() {

                @Override
                public View run(int position, ArrayList<Json> list, ViewGroup parent) {
                    // A new row view is built and filled for every position requested.
                    return new AccountItemView(context).update(list.get(position));
                }

            });

            // The load runs from start, so the request is made once when the view is created.
            start(new Call<View>() {

                @Override
                public void run(View v) {
                    new Http(context, "/app/member/goldWinList").get().onEnd(new HttpBack() {

                        @Override
                        public void run(int code, String msg, Json obj) {
                            // An empty "data" array replaces the whole loading content with an
                            // EmptyView, so the list view is no longer shown.
                            ArrayList<Json> list = obj.getJsonList("data");
                            if (list.size() > 0) {
                                listView.setContent(list);
                            } else {
                                AccountListView.this.setContent(new EmptyView(context));
                            }
                        }

                    }, new HttpBack() {

                        @Override
                        public void run(int code, String msg, Json obj) {
                            // Failure callback: any error also ends in the empty view, with no
                            // message shown.
                            AccountListView.this.setContent(new EmptyView(context));
                        }

                    }).start();
                }

            });
        }

    }

    public AccountPanel accountPanel;
    public AccountButton accountButton;
    public CollapsingLayout collapsingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setExitButton().setTitle("我的金币");

        // The panel and button are kept in fields because the scroll callback below needs their
        // inner layouts; the list view is not kept.
        collapsingLayout = new CollapsingLayout(this, accountPanel = new AccountPanel(context), accountButton = new AccountButton(context), new AccountListView(context));
        setContentView(collapsingLayout);

        collapsingLayout.onScroll(new CollapsingLayout.OnCoordinatorScroll() {

            @Override
            public void onScroll(View head, View content, View tail, float percent) {
                // Both inner layouts get the same white, with its alpha set from the collapse
                // percent, so they fade together.
                accountPanel.layout_2.back(Color.setAlpha(Color.WHITE, percent));
                accountButton.layout_2.back(Color.setAlpha(Color.WHITE, percent));
            }

        });
    }

}
