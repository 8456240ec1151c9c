/*
 * Converts dp to px using the system display density, rounded.
 */
package com.evletor.sdk.util;

import android.content.res.Resources;

public class ScreenUtils {
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
