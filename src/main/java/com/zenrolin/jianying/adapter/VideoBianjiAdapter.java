/*
 * Binds each ItemViewModel to an inflated row of icon and name, and passes taps to an optional
 * listener as the row's current position. The caller maps that position back to its own list.
 */
package com.zenrolin.jianying.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.R;
import com.zenrolin.mycommon.model.ItemViewModel;

import java.util.List;

/**
 * 工具图标列表: icon above name; a tap reports the item's position.
 */
public class VideoBianjiAdapter extends RecyclerView.Adapter<VideoBianjiAdapter.Holder> {
    private final List<ItemViewModel> mList;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public VideoBianjiAdapter(List<ItemViewModel> list) {
        mList = list;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemViewModel item = mList.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // Read at click time rather than captured at bind, so the position stays right
                // after items move. It is -1 (NO_POSITION) if the row has been removed.
                mListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds the two views once per row, so binding does not search for them again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            name = view.findViewById(R.id.item_name);
        }
    }
}
