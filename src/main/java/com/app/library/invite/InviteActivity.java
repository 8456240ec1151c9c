/*
 * Builds a full-screen invite screen from a root RelativeLayout that holds a vertical content
 * column and, over it, a title bar padded down by the status-bar height. The column holds an
 * InviteLayout followed by a filler panel that takes the remaining height, and the back icon in
 * the title finishes the activity.
 */
package com.app.library.invite;

import android.os.Bundle;
import android.support.tool.Activity;
import android.support.tool.Color;
import android.support.ui.Icon;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.ToolLayout;
import android.view.View;

public class InviteActivity extends Activity {
    public LinearLayout layout;
    public ToolLayout title;
    public RelativeLayout layoutRoot;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        fullScreen();
        setContentView(layoutRoot = new RelativeLayout(context).back(0xffffcafe));


        {
            layoutRoot.add(layout = new LinearLayout(context).vertical(), new Pos(Pos.MATCH, Pos.CONTENT));
            // Added after the column, so the title bar is drawn on top of the column's upper area
            // instead of pushing it down.
            layoutRoot.add(title = new ToolLayout(context), new Pos(Pos.MATCH, Pos.CONTENT));
            // fullScreen lets content reach under the status bar, so this top padding keeps the
            // title's icons and text below it.
            title.padding(0, getStatusBarHeight(), 0, 0);
            {
                title.leftImage(new Icon.Back(context, Color.FONT)).onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                title.centerText("邀请有赏").color(Color.FONT).size(sp(18));
                title.right(new Panel(context));
            }

            // The invite body has a fixed 621dp height and the same status-bar offset as the title
            // padding; the panel added next fills whatever height is left.
            layout.add(new InviteLayout(this), new Poi(Pos.MATCH, dp(621)).top(getStatusBarHeight()));
            layout.add(new Panel(context).back(0xffa2a1ff), new Poi(Pos.MATCH, Pos.MATCH));
        }
    }
}
