/*
 * Draws a rounded, outlined button from two layers with the same fill. A back panel is inset 5 dp
 * at the top, and a front layer is lifted 5 dp off the bottom, so the lower edge of the back panel
 * shows below it. Inside the front layer sits a row with a separate stroked outline. update
 * recolors both layers together, and txt adds the label and click handler.
 */
package com.app.library.answer;

import android.content.Context;
import android.support.tool.Color;
import android.support.ui.LinearLayout;
import android.support.ui.Panel;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.Style;
import android.support.ui.TextView;
import android.view.View;

public class AnswerButton extends RelativeLayout {

    public Panel back;
    public RelativeLayout front;
    public LinearLayout main;
    public TextView button;

    public AnswerButton(Context context) {
        super(context);
        // Back layer: 1 dp side margins and 5 dp top margin, so it starts below the front layer's
        // top and extends 5 dp past its bottom.
        add(back = new Panel(context), new Pos(Pos.MATCH, Pos.MATCH).margin(dp(1), dp(5), dp(1), 0));
        add(front = new RelativeLayout(context).padding(dp(5)), new Pos(Pos.MATCH, Pos.MATCH).margin(0, 0, 0, dp(5)));

        // Inner row with its own black stroke, which is passed two extra 2.5 dp values, drawn
        // inside the front layer's 5 dp padding.
        front.add(main = new LinearLayout(context).back(new Style(0).radius(dp(50)).stroke(dp(1.5f), Color.BLACK, dp(2.5f), dp(2.5f))), new Pos(Pos.MATCH, Pos.MATCH));

        // Applies the default fill so both layers are styled before any caller picks a color.
        update(-72320);
    }

    public AnswerButton txt(String name, View.OnClickListener go) {
        // Each call adds another TextView to main, so calling txt twice adds two labels.
        main.add(button = new TextView(context).txt(name).color(Color.BLACK).toCenter(), new Poi(Pos.MATCH, Pos.MATCH));
        onClick(go);
        return this;
    }

    public AnswerButton update(int color) {
        // The same Style object is given to both layers, so the two always share a fill and a 2.5
        // dp black stroke.
        Style style = new Style(color).radius(dp(50)).stroke(dp(2.5f), Color.BLACK);
        back.back(style);
        front.back(style);
        return this;
    }

}
