// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/** An androidx ViewPager over a list, one page view per item from a factory. */
public class ViewPager<T> extends androidx.viewpager.widget.ViewPager {
    public Context context;
    public ArrayList<T> list = new ArrayList<>();
    private CallArrayListView<T> pageView;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageView == null ? 0 : list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageView.run(position, list, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    };

    public ViewPager(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPager<T> onGetView(CallArrayListView<T> c) {
        pageView = c;
        return this;
    }

    public void setContent(ArrayList<T> list) {
        this.list = list;
        if (getAdapter() == null) setAdapter(adapter);
        else adapter.notifyDataSetChanged();
    }

    /** Picks up items added to list. */
    public void modify() {
        adapter.notifyDataSetChanged();
    }

    public void select(int index, boolean smooth) {
        setCurrentItem(index, smooth);
    }
}
