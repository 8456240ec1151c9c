package com.pelvovik.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖动排序与滑动删除 of a list's items (RecycItemTouchHelperCallback).
 */
public interface RecyclerMoveListener {
    /** Returns whether the item moved. */
    boolean onItemMove(int from, int to);

    void onItemRemove(int position);

    void clearView(RecyclerView.ViewHolder viewHolder);

    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);

    boolean isLongPressDragEnabled();

    boolean isItemViewSwipeEnabled();
}
