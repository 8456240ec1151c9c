// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/** A grid of item views in rows of equal-width cells. */
public class GridView<T> extends android.widget.LinearLayout {
    public Context context;
    public ArrayList<T> alist = new ArrayList<>();
    private int columns = 1, spacing;
    private CallArrayListView<T> itemView;

    public GridView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics()));
    }

    public GridView<T> columns(int n) {
        columns = Math.max(1, n);
        return this;
    }

    /** The grid always takes its items' full height (it sits inside scrolling views). */
    public GridView<T> autosize(boolean wrapHeight) {
        return this;
    }

    public GridView<T> spacing(int px) {
        spacing = px;
        return this;
    }

    public GridView<T> padding(int l, int t, int r, int b) {
        setPadding(l, t, r, b);
        return this;
    }

    public GridView<T> onGetArrayListView(CallArrayListView<T> c) {
        itemView = c;
        return this;
    }

    public void setContent(ArrayList<T> list) {
        alist = list;
        modify();
    }

    /** Rebuilds the item views from alist. */
    public void modify() {
        removeAllViews();
        if (itemView == null) return;
        android.widget.LinearLayout row = null;
        for (int i = 0; i < alist.size(); i++) {
            if (i % columns == 0) {
                row = new android.widget.LinearLayout(context);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : spacing;
                addView(row, rowParams);
            }
            View view = itemView.run(i, alist, this);
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            LayoutParams cell = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            cell.leftMargin = i % columns == 0 ? 0 : spacing;
            row.addView(view, cell);
        }
        // Keeps the last row's cells at the same width as the full rows.
        for (int i = alist.size(); row != null && i % columns != 0; i++) {
            LayoutParams cell = new LayoutParams(0, 0, 1);
            cell.leftMargin = spacing;
            row.addView(new View(context), cell);
        }
    }
}
