/*
 * Shows a scrolling list of gold-credit entries fetched from the server's commission gold list. A
 * LoadingLayout fills the page and is given a callback that runs loadHttp. The request's first
 * handler replaces the shared list field with the reply's data array. It then either shows an
 * EmptyView or calls loadContent, which builds a ListView over that same field with one
 * GoldItemView per entry. The list must be assigned before loadContent runs, because loadContent
 * reads the field rather than taking a parameter.
 */
package com.app.library.team;

import android.content.Context;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.tool.Json;
import android.support.ui.LinearLayout;
import android.support.ui.ListView;
import android.support.ui.LoadingLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.app.library.R;
import com.app.library.base.EmptyView;
import com.app.library.base.Http;
import com.app.library.base.HttpBack;

public class GoldPageView extends LinearLayout {

    public LinearLayout layout_2;
    public LoadingLayout loading;
    /**
     * Starts empty and is replaced, not appended to, on each load.
     */
    public ArrayList<Json> list = new ArrayList<>();
    public ListView<Json> listView;

    public GoldPageView(Context context, String leftName, String leftValue, String rightName, String rightValue) {
        super(context);
        vertical();

        add(loading = new LoadingLayout(context), new Poi(Pos.MATCH, Pos.MATCH));
        loading.start(view -> loadHttp());
    }

    public void loadContent() {
        // Each call creates a new ListView and swaps it into the loading area, so listView always
        // points to the most recent one.
        loading.setContent(listView = new ListView<>(context));
        listView.padding(dp(15), 0, dp(15), 0).spacing(dp(15)).onGetArrayListView(new CallArrayListView<Json>() {
            @Override
            public View run(int pos, ArrayList<Json> arrayList, ViewGroup viewGroup) {
                return new GoldItemView(context, arrayList.get(pos));
            }
        }).setContent(list);
    }

    public void loadHttp() {
        new Http(context, "/app/member/commissionGoldList")
                .get().onEnd(new HttpBack() {
            @Override
            public void run(int code, String msg, Json json) {
                list = json.getJsonList("data");
                // Zero entries show the EmptyView instead of an empty list.
                if (list.size() == 0) {
                    loading.setContent(new EmptyView(context));
                } else {
                    loadContent();
                }
            }
        }, new HttpBack() {
            @Override
            public void run(int code, String msg, Json json) {
                // The second handler also shows the EmptyView, so this case looks the same on
                // screen as an empty result.
                loading.setContent(new EmptyView(context));
            }
        }).start();
    }

    private class GoldItemView extends LinearLayout {
        public GoldItemView(Context context, Json json) {
            super(context);

            pos(new ViewGroup.LayoutParams(Pos.MATCH, Pos.CONTENT));
            setContentView(R.layout.layout_team_item_gold);
            findImage(R.id.item_gold_head).res(R.mipmap.img_head_man);
            findText(R.id.item_gold_name).txt(json.s("phone"));
            findText(R.id.item_gold_time).txt(json.s("createTime", "????-??-?? ??:??"));
            // The amount text is a plus sign, then the parentCat value, then a unit suffix;
            // parentCat "5" displays as "+5" followed by the suffix.
            findText(R.id.item_gold_value).txt("+" + json.s("parentCat") + "喵币");
            findText(R.id.item_gold_source).txt("来源：喵币兑换");
        }
    }

    private class ValueView extends LinearLayout {
        public ValueView(Context context, String name, String value) {
            super(context);

            vertical().padding(0, dp(20), 0, dp(20));
            add(new TextView(context).txt(value).size(sp(20)).paintFakeBold(), new Poi().toHCenter());
            add(new TextView(context).txt(name).color(Color.GRAY).size(sp(12)), new Poi().toHCenter().top(dp(5)));
        }
    }
}
