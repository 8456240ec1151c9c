/*
 * Shows a drop-down list of text options under an anchor view and reports the picked index. show
 * fills it from the aspect labels, marks the current aspect type, and maps the pick through TYPES.
 * showOptions is also used for the white balance list.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrivio.camera.R;

/**
 * 画幅比例 popup under the menu item: picks the aspect type (see Utils.getAsp).
 */
public class PopWindCameraProportion {
    /**
     * Aspect type for each label position: label 0 is type 4, and label 3 is type 3.
     */
    private static final int[] TYPES = {4, 2, 1, 3, 5};

    public void show(Activity activity, View anchor, int current, Callback callback) {
        String[] labels = activity.getResources().getStringArray(R.array.vecamera_proportion);
        showOptions(activity, anchor, labels, current, index -> callback.onAsp(TYPES[index]), 4, 2, 1, 3, 5);
    }

    /** A list of labels, the one whose value is current marked; a pick closes it. */
    static <T> void showOptions(Activity activity, View anchor, String[] labels, T current, Pick pick, T... values) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xCC000000);
        PopupWindow window = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < labels.length; i++) {
            TextView item = new TextView(activity);
            item.setText(labels[i]);
            item.setPadding(32, 16, 32, 16);
            // labels and values must line up, and values needs at least as many entries as labels.
            // For example, current 3 among 4, 2, 1, 3, 5 marks the fourth label.
            boolean selected = values[i].equals(current);
            item.setTextColor(selected ? 0xFFFFD54F : 0xFFFFFFFF);
            final int index = i;
            item.setOnClickListener(v -> {
                window.dismiss();
                pick.onPick(index);
            });
            list.addView(item);
        }
        window.showAsDropDown(anchor);
    }

    interface Pick {
        void onPick(int index);
    }

    public interface Callback {
        void onAsp(int aspType);
    }
}
