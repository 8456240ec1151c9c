/*
 * Arranges prebuilt ActionView tiles in a two-column, auto-sizing grid with 15dp spacing. The view
 * callback returns the stored tile for each index unchanged, so the grid shows the given views
 * themselves instead of building new ones.
 */
package com.app.library.main;

import android.content.Context;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.support.ui.GridView;
import android.view.View;
import android.view.ViewGroup;

class ActionLayout extends GridView<ActionView> {

    public ActionLayout(Context context, ArrayList<ActionView> arr) {
        super(context);
        columns(2).autosize(true).spacing(dp(15)).onGetArrayListView(new CallArrayListView<ActionView>() {
            @Override
            public View run(int i, ArrayList<ActionView> data, ViewGroup parent) {
                return data.get(i);
            }
        }).setContent(arr);
    }
}
