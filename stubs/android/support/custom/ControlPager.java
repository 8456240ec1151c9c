// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.custom;

import android.content.Context;
import android.support.tool.ArrayList;
import android.support.ui.LinearLayout;
import android.support.ui.Poi;
import android.support.ui.Pos;
import android.support.ui.Position;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** A tab strip (control) and a pager; the selected tab is setSelected(true). */
public class ControlPager extends LinearLayout {
    public LinearLayout control;
    private final ViewPager pager;
    private ArrayList<View> tabs = new ArrayList<>();

    public ControlPager(Context context, Position tabsAt) {
        super(context);
        control = new LinearLayout(context);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        if (tabsAt == Position.TOP) {
            vertical();
            add(control, new Poi(Pos.MATCH, Pos.CONTENT));
            add(pager, new Poi(Pos.MATCH, 0, 1));
        } else {
            control.vertical();
            add(control, new Poi(Pos.CONTENT, Pos.MATCH));
            add(pager, new Poi(0, Pos.MATCH, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.size(); i++) tabs.get(i).setSelected(i == position);
            }
        });
    }

    /** pages[i] is labelled by tabs[i]. */
    public void setContent(ArrayList<View> pages, ArrayList<View> tabs) {
        this.tabs = tabs;
        control.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            tabs.get(i).setOnClickListener(v -> pager.setCurrentItem(index));
            control.add(tabs.get(i), control.getOrientation() == VERTICAL ? new Poi(Pos.MATCH, Pos.CONTENT) : new Poi(0, Pos.CONTENT, 1));
            tabs.get(i).setSelected(i == pager.getCurrentItem());
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOffscreenPageLimit(Math.max(1, pages.size()));
    }

    public void select(int index) {
        pager.setCurrentItem(index, false);
    }
}
