/*
 * Lists categories as text tabs with the icon hidden, matching them by id. addAll can leave out
 * the id "0" category and moves the checked index to match. A tap checks the tab before the
 * listener gets the position and id, and with setPoint the checked tab's name gets a bullet
 * prefix.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;

/**
 * 分类标签: the categories; a tap checks one and tells the listener its position and id. With
 * setPoint the checked tab is also marked.
 */
public class SortAdapter extends BaseDataAdapter<ISortApi> {
    private boolean mPoint;
    /**
     * True by default, so the id "0" category is listed unless setIdZero(false) is called.
     */
    private boolean mIdZero = true;

    public SortAdapter(Context context, RequestManager requestManager, boolean showIcon, boolean isPad) {
        super(context, requestManager);
    }

    public SortAdapter(RequestManager requestManager, Context context) {
        super(context, requestManager);
    }

    @Override
    String getName(ISortApi item) {
        return item.getName();
    }

    @Override
    String getIcon(ISortApi item) {
        return null;
    }

    /**
     * The key is the category id, so getPosition(id) in setCurrent matches by id.
     */
    @Override
    String getKey(ISortApi item) {
        return item.getId();
    }

    public void setPoint() {
        mPoint = true;
    }

    /** Whether a category with id "0" (all) is listed. */
    public void setIdZero(boolean idZero) {
        mIdZero = idZero;
    }

    @Override
    public void addAll(java.util.List<? extends ISortApi> list, int checked) {
        // Only the categories left in shown reach the base list.
        ArrayList<ISortApi> shown = new ArrayList<>();
        int index = checked;
        int i = 0;
        for (ISortApi api : list) {
            if (mIdZero || !"0".equals(api.getId())) {
                shown.add(api);
            } else if (i < checked) {
                index--;
            }
            i++;
        }
        super.addAll(shown, index);
    }

    public void setLastCheck(int position) {
        setChecked(position);
    }

    /** Checks the category with the id. */
    public void setCurrent(String id) {
        setChecked(getPosition(id));
    }

    /** Id of the checked category, or null. */
    public String getCurrent() {
        ISortApi api = getItem();
        return api == null ? null : api.getId();
    }

    /** The checked category, or null. */
    public ISortApi getItem() {
        return getItem(lastCheck);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.icon.setVisibility(View.GONE);
        // The bullet is added only after setPoint and only on the checked row; the icon is hidden
        // on every row.
        holder.name.setText((mPoint && position == lastCheck ? "• " : "") + getName(mList.get(position)));
    }

    @Override
    void onClick(int position) {
        // A negative position is ignored, so neither the check nor the listener changes.
        if (position < 0) {
            return;
        }
        // The check is set before the listener runs, so getCurrent called from the listener
        // already returns the tapped id.
        setChecked(position);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, mList.get(position).getId());
        }
    }
}
