/*
 * Shows the items plus one footer row at the end whose text reflects the loading state. setList
 * replaces and addList appends items, each with the new state; setLoadingStatue redraws only the
 * footer.
 */
package com.pelvovik.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表: the items and a footer telling whether more can be loaded (LOADING), is being loaded
 * (LOADING_ING) or none is left (LOADING_END).
 */
public abstract class BasePageAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items use view type 0.
     */
    private static final int TYPE_FOOT = 1;

    public enum FootLoading {
        LOADING, LOADING_ING, LOADING_END
    }

    protected final ArrayList<T> mList = new ArrayList<>();
    /**
     * Starts as nothing more to load, so an empty list shows the no-more text.
     */
    private FootLoading mLoading = FootLoading.LOADING_END;

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    public void setList(List<T> list, FootLoading loading) {
        mList.clear();
        // A null list throws here; pass an empty one.
        mList.addAll(list);
        mLoading = loading;
        notifyDataSetChanged();
    }

    public void addList(List<T> list, FootLoading loading) {
        mList.addAll(list);
        mLoading = loading;
        notifyDataSetChanged();
    }

    public void setLoadingStatue(FootLoading loading) {
        mLoading = loading;
        // The footer sits at index mList.size().
        notifyItemChanged(mList.size());
    }

    public T getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return position == mList.size() ? TYPE_FOOT : 0;
    }

    @Override
    public int getItemCount() {
        // One more than the items, so the footer shows even when the list is empty.
        return mList.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOT) {
            TextView foot = new TextView(parent.getContext());
            foot.setGravity(Gravity.CENTER);
            // 120 is in pixels, so the footer's height varies with screen density.
            foot.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
            return new RecyclerView.ViewHolder(foot) {
            };
        }
        return onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading shows the loading text, more to load the load-more text, and the end state the
        // no-more text.
        if (position == mList.size()) {
            ((TextView) holder.itemView).setText(mLoading == FootLoading.LOADING_ING ? R.string.isloading
                    : mLoading == FootLoading.LOADING ? R.string.vemultitrack_load_more : R.string.vemultitrack_no_more);
        } else {
            onBindItem(holder, position);
        }
    }
}
