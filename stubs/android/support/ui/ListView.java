// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** A scrolling list whose item views come from a factory. */
public class ListView<T> extends android.widget.ListView {
    public ArrayList<T> alist = new ArrayList<>();
    private CallArrayListView<T> itemView;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return itemView == null ? 0 : alist.size();
        }

        @Override
        public Object getItem(int position) {
            return alist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = itemView.run(position, alist, parent);
            if (view.getLayoutParams() == null) view.setLayoutParams(new AbsListView.LayoutParams(Pos.MATCH, Pos.CONTENT));
            return view;
        }
    };

    public ListView(Context context) {
        super(context);
        setDivider(new ColorDrawable(0));
        setDividerHeight(0);
        setSelector(new ColorDrawable(0));
        setNestedScrollingEnabled(true);
        setAdapter(adapter);
    }

    public ListView<T> padding(int l, int t, int r, int b) {
        setPadding(l, t, r, b);
        setClipToPadding(false);
        return this;
    }

    /** Gap between items in px. */
    public ListView<T> spacing(int px) {
        setDivider(new ColorDrawable(0));
        setDividerHeight(px);
        return this;
    }

    public ListView<T> onGetArrayListView(CallArrayListView<T> c) {
        itemView = c;
        return this;
    }

    public void setContent(ArrayList<T> list) {
        alist = list;
        modify();
    }

    /** Redraws the items from alist. */
    public void modify() {
        adapter.notifyDataSetChanged();
    }
}
