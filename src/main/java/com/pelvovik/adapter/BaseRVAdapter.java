/*
 * Holds the checked position and the item click listener that the list adapters share.
 */
package com.pelvovik.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.listener.OnItemClickListener;

/**
 * 列表基类: the checked position and the item click listener.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected String TAG = getClass().getSimpleName();
    /** The checked item, or -1. */
    protected int lastCheck = -1;
    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public int getChecked() {
        return lastCheck;
    }

    public void setChecked(int position) {
        lastCheck = position;
        // Rebinds every row so both the old and the new checked rows redraw; the position is not
        // bounds-checked.
        notifyDataSetChanged();
    }
}
