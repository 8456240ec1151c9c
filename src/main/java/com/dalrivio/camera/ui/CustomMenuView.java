/*
 * Builds a centred row of text labels from Bean entries and keeps one selected, drawn amber while
 * the rest are white. addMenu rebuilds the row and selects the entry whose id matches. A tap
 * selects that index and then reports it to the listener. mIndex and mMenus back getIndex and
 * getMenuId.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 模式切换 (MV, video, photo): a row of labels, one selected.
 */
public class CustomMenuView extends LinearLayout {
    private final ArrayList<Bean> mMenus = new ArrayList<>();
    private int mIndex;
    private Listener mListener;

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void addMenu(ArrayList<Bean> menus, int selectedId) {
        removeAllViews();
        // The list is replaced so that getMenuId's indexes line up with the new child views.
        mMenus.clear();
        mMenus.addAll(menus);
        for (int i = 0; i < menus.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(menus.get(i).text);
            item.setPadding(24, 8, 24, 8);
            item.setTextColor(0xFFFFFFFF);
            // Copied to a final local so each click lambda reports its own position.
            final int index = i;
            item.setOnClickListener(v -> {
                select(index);
                if (mListener != null) mListener.onSelected(index);
            });
            addView(item);
            // If no id matches, mIndex keeps its previous value; with selectedId 102 at position
            // 2, index 2 is selected.
            if (menus.get(i).id == selectedId) mIndex = i;
        }
        select(mIndex);
    }

    private void select(int index) {
        mIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
            ((TextView) getChildAt(i)).setTextColor(i == index ? 0xFFFFD54F : 0xFFFFFFFF);
        }
    }

    public int getIndex() {
        return mIndex;
    }

    /** The id of the menu at index; 101 (video) when there are none. */
    public int getMenuId(int index) {
        return index >= 0 && index < mMenus.size() ? mMenus.get(index).id : 101;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onSelected(int position);
    }

    public static class Bean {
        final String text;
        final int id;

        public Bean(String text, int id) {
            this.text = text;
            this.id = id;
        }
    }
}
