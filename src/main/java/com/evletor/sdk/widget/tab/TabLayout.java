package com.evletor.sdk.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

/**
 * Material's tab bar whose selection line can have a fixed width, centred under the tab.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The selection line's width in px, centred under the tab (its height and colour stay). */
    public void setIndicatorWidth(int width) {
        Drawable indicator = getTabSelectedIndicator();
        Drawable line = new InsetDrawable(indicator, 0) {
            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                canvas.save();
                canvas.clipRect(bounds.centerX() - width / 2, bounds.top, bounds.centerX() + width - width / 2, bounds.bottom);
                super.draw(canvas);
                canvas.restore();
            }
        };
        // the bar takes the line's height from its bounds, or from the drawable when that is -1
        int height = indicator.getBounds().height();
        line.setBounds(0, 0, 0, height > 0 ? height : -1);
        setSelectedTabIndicator(line);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                listener.onTabSelected(new Tab(tab));
            }

            @Override
            public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                listener.onTabUnselected(new Tab(tab));
            }

            @Override
            public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
                listener.onTabReselected(new Tab(tab));
            }
        });
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** A tab of the bar. */
    public static class Tab {
        private final com.google.android.material.tabs.TabLayout.Tab tab;

        Tab(com.google.android.material.tabs.TabLayout.Tab tab) {
            this.tab = tab;
        }

        public int getPosition() {
            return tab.getPosition();
        }
    }

    /** Keeps the bar's selection in step with a ViewPager's pages. */
    public static class TabLayoutOnPageChangeListener extends com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener {
        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            super(tabLayout);
        }
    }
}
