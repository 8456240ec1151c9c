package com.dalrivio.camera.base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter with a checked row (lastCheck, -1 for none) and an item click listener.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected int lastCheck = -1;
    protected OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    /** No row is checked. */
    public void clearChecked() {
        lastCheck = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
