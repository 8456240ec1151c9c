/*
 * Stand-in for XPopup's CenterPopupView (com.github.li-xiaojun:XPopup is not served by a registry here):
 * a popup whose content layout (getImplLayoutId) is shown centred over the activity on a dimmed
 * background. show() adds it to the activity's window and runs onCreate() once; dismiss() removes it.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {
    private boolean created;

    public CenterPopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(120, 0, 0, 0));
        setClickable(true);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    public CenterPopupView show() {
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER;
            created = true;
            onCreate();
        }
        if (getParent() == null) {
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView())
                    .addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
