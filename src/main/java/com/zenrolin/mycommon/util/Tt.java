/*
 * Shows msg as a short toast in the given context.
 */
package com.zenrolin.mycommon.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Tt {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
