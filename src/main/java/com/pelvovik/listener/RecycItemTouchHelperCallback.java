/*
 * Configures drag and swipe for a RecyclerView through ItemTouchHelper and forwards every gesture
 * event to a RecyclerMoveListener. Grid layouts drag in all four directions and never swipe.
 * Vertical lists drag up and down and, when deletion is on, swipe left or right; horizontal lists
 * use the opposite axes. Whether long-press drag and swiping are active at all is decided by the
 * listener.
 */
package com.pelvovik.listener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sliding function processing
 *
 */
public class RecycItemTouchHelperCallback extends ItemTouchHelper.Callback {


    private final boolean mIsVertical;
    private final RecyclerMoveListener mItemListener;

    /**
     * Gates both the swipe direction flags and isItemViewSwipeEnabled, so turning it off disables
     * swipe removal completely.
     */
    private boolean mIsDelete = true;

    /**
     * Swipe-to-delete is enabled by default
     */
    public RecycItemTouchHelperCallback(RecyclerMoveListener recyclerMoveListener, boolean isVertical) {
        mItemListener = recyclerMoveListener;
        mIsVertical = isVertical;
    }

    public RecycItemTouchHelperCallback(RecyclerMoveListener recyclerMoveListener, boolean isDelete, boolean isVertical) {
        mItemListener = recyclerMoveListener;
        mIsVertical = isVertical;
        mIsDelete = isDelete;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Set the drag direction of the list
        int dragFlags = 0;
        int swipeFlags = 0;
        // Grid layouts get drag flags only, so swipe removal never applies there even when
        // deletion is on.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            if (mIsVertical) {

                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                //Swipe direction delete list item
                if (mIsDelete) {
                    swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }

            } else {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                //Swipe direction delete list item
                if (mIsDelete) {
                    swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Drag move callback
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) { // Prevent dragging onto a different item type
            return false;
        }
        if (null != mItemListener) {
            // The listener's return value tells ItemTouchHelper whether the move happened; without
            // a listener, any same-type move is accepted.
            return mItemListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (null != mItemListener) {
            // Passes the adapter position the item had when it was swiped away.
            mItemListener.onItemRemove(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass resets the dragged view first, then the listener is notified.
        super.clearView(recyclerView, viewHolder);
        if (null != mItemListener) {
            mItemListener.clearView(viewHolder);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (null != mItemListener) {
            mItemListener.onSelectedChanged(viewHolder, actionState);

        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With no listener, long-press drag is off.
        if (null == mItemListener) {
            return false;
        }
        return mItemListener.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe needs both a listener and deletion enabled before the listener is consulted.
        if (null == mItemListener || !mIsDelete) {
            return false;
        }
        return mItemListener.isItemViewSwipeEnabled();
    }

}
