/*
 * Shows each tag as a check box and writes the box's state straight back into the tag model. The
 * caller reads the choices from the same list through getData.
 */
package com.zenrolin.jianying.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.mycommon.model.TagListModel;

import java.util.List;

/**
 * 标签选择: one check box a tag; checking marks the tag.
 */
public class SelectTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<TagListModel> mData;

    public SelectTagAdapter(Context context, List<TagListModel> data) {
        mContext = context;
        mData = data;
    }

    public List<TagListModel> getData() {
        return mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(new CheckBox(mContext)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TagListModel tag = mData.get(position);
        CheckBox box = (CheckBox) holder.itemView;
        // Cleared first so that setChecked on a recycled box does not write into the tag it showed
        // before.
        box.setOnCheckedChangeListener(null);
        box.setText(tag.getName());
        box.setChecked(tag.isCheck());
        box.setOnCheckedChangeListener((view, checked) -> tag.setCheck(checked));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
