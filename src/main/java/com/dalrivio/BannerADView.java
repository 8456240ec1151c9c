/*
 * Builds a banner container that asks ActionConfig to load an ad view and, when the callback
 * delivers it, adds that view full width with content height and a 10dp top margin.
 */
package com.dalrivio;

import android.content.Context;
import android.support.attach.Call;
import android.support.ui.Pos;
import android.support.ui.RelativeLayout;
import android.view.View;

import com.dalrivio.camera.base.ActionConfig;

public class BannerADView extends RelativeLayout {

    public BannerADView(Context context) {
        super(context);
        ActionConfig.get().onBannerADLoad(context, new Call<View>() {
            @Override
            public void run(View adView) {
                add(adView, new Pos(Pos.MATCH, Pos.CONTENT).top(dp(10)));
            }
        });
    }
}
