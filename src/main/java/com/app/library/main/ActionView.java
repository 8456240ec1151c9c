/*
 * Builds a clickable tile whose background is a drawable image under a press ripple, with a white
 * title and a smaller description inset 15dp from the top-left.
 */
package com.app.library.main;

import android.content.Context;
import android.support.tool.Color;
import android.support.tool.Image;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.support.ui.StyleRipple;
import android.support.ui.TextView;
import android.view.View;

class ActionView extends RelativeLayout {

    public ActionView(Context context, int drawable, String title, String des) {
        super(context);
        back(new StyleRipple(Color.PRESS, new Image(context, drawable).toDrawable(), null));
        add(new TextView(context).txt(title).color(Color.WHITE), new Pos().left(dp(15)).top(dp(15)));
        // The 15dp bottom margin on the description sets the gap under the text.
        add(new TextView(context).txt(des).color(Color.WHITE).size(sp(12)), new Pos().left(dp(15)).top(dp(40)).bottom(dp(15)));
    }


    /**
     * Narrowing the return type to ActionView lets callers keep chaining ActionView calls after
     * onClick.
     */
    @Override
    public ActionView onClick(View.OnClickListener l) {
        super.onClick(l);
        return this;
    }
}
