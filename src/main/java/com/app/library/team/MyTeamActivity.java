/*
 * Builds a two-tab team screen: a full-screen layout with a gradient title bar, and a ControlPager
 * whose tab labels come from listItem and whose pages come from listPage. The first tab holds the
 * invite list page and the second the commission gold page.
 */
package com.app.library.team;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.custom.ControlPager;
import android.support.tool.ArrayList;
import android.support.tool.Color;
import android.support.ui.Panel;
import android.support.ui.Pos;
import android.support.ui.Position;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.View;

import com.app.library.base.ProjectWhiteTitleActivity;

public class MyTeamActivity extends ProjectWhiteTitleActivity {

    public RelativeLayout layoutRoot;
    public ControlPager pager;
    public ArrayList<View> listPage = new ArrayList<>();
    public ArrayList<View> listItem = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen(true);
        setExitButton().setTitle("我的团队");
        // The title background fades from blue at the top to white at the bottom.
        layoutTitle.back(new Style(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF3B6CFF, Color.WHITE}));
        titleBackColor(0, Color.PRESS).titleColor(Color.WHITE);
        setContentView(layoutRoot = new RelativeLayout(context));
        // Added before the pager, so this RelativeLayout draws it underneath; because it starts
        // 45dp down, the top 45dp stay free of the white panel.
        layoutRoot.add(new Panel(context).back(Color.WHITE), new Pos(Pos.MATCH, Pos.MATCH).top(dp(45)));
        layoutRoot.add(pager = new ControlPager(context, Position.TOP), new Pos(Pos.MATCH, Pos.MATCH));

        listItem.add(new ItemView(context, "邀请用户"));
        listItem.add(new ItemView(context, "佣金明细"));
        // Pages are added in the same order as the labels above: the invite list first, then the
        // gold list.
        listPage.add(new TeamPageView(context, "邀请人数", "0", "做任务人数", "0"));
        listPage.add(new GoldPageView(context, "可提佣金", "0", "可兑喵币", "0"));
        pager.setContent(listPage, listItem);
        pager.control.back(0);
    }

    private class ItemView extends RelativeLayout {
        public ItemView(Context context, String name) {
            super(context);

            padding(dp(10));
            add(new TextView(context).txt(name).paintFakeBold().color(Color.setAlpha(Color.WHITE, 150), Color.WHITE), new Pos().toHCenter());
            // An indicator bar 20dp by 3dp, centred 25dp below the top under the label; it gets a
            // color-0 style and a white style with 3dp corners.
            add(new Panel(context).back(new Style(0), new Style(Color.WHITE).radius(dp(3))),
                    new Pos(dp(20), dp(3)).toHCenter().top(dp(25)));
        }
    }
}
