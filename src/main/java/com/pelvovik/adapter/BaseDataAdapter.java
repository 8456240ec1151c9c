/*
 * Keeps one list of items for a RecyclerView, binding each to the shared icon-and-name row and
 * marking the checked position held by BaseRVAdapter. Subclasses supply name, icon and an optional
 * lookup key; getPosition compares keys, and the default startDown just checks the item. A tap
 * goes through onClick, which a subclass may override to fetch the item before handing on to this
 * one.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材列表: icon and name of each item; a tap checks the item (again only when repeat taps are on)
 * and tells the listener. Subclasses say what an item's name, icon and key are, and may download it
 * (startDown).
 */
public abstract class BaseDataAdapter<T> extends BaseRVAdapter<BaseDataAdapter.Holder> {
    protected final Context mContext;
    protected final RequestManager mRequestManager;
    /**
     * addAll replaces the contents of this list, never the list itself.
     */
    protected final ArrayList<T> mList = new ArrayList<>();
    /**
     * Off by default: tapping the checked item again does nothing.
     */
    private boolean mEnableRepeatClick;

    BaseDataAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    abstract String getName(T item);

    abstract String getIcon(T item);

    /** What getPosition matches (the icon unless told otherwise). */
    String getKey(T item) {
        // Defaults to the icon string.
        return getIcon(item);
    }

    public void addAll(List<? extends T> list, int checked) {
        // A null list leaves the adapter empty; checked is the position to mark, -1 for none, and
        // is not bounds-checked.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        lastCheck = checked;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public int getPosition(String key) {
        // First item whose key equals the given one, null-safely; -1 when none matches.
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(getKey(mList.get(i)), key)) {
                return i;
            }
        }
        return -1;
    }

    public void setEnableRepeatClick(boolean enable) {
        mEnableRepeatClick = enable;
    }

    /** Gets the item ready (by default there is nothing to fetch: it is checked). */
    public void startDown(int position) {
        // Subclasses that fetch content override this.
        setChecked(position);
    }

    /** Stops what is being fetched. */
    public void closeDown() {
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = mList.get(position);
        holder.name.setText(getName(item));
        String icon = getIcon(item);
        // A digits-only icon is read as a resource id; the empty check is needed because
        // isDigitsOnly is true for an empty string.
        if (!TextUtils.isEmpty(icon) && TextUtils.isDigitsOnly(icon)) {
            GlideUtils.setCover(mRequestManager, holder.icon, Integer.parseInt(icon));
        } else {
            GlideUtils.setCover(mRequestManager, holder.icon, icon);
        }
        // Only the checked row is drawn selected.
        holder.itemView.setSelected(position == lastCheck);
        // The position is read at click time, so a row that moved since binding reports its
        // current place; a row being removed gives -1, which onClick ignores.
        holder.itemView.setOnClickListener(v -> onClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> onLongClick(holder.getAdapterPosition()));
    }

    void onClick(int position) {
        // Ignores a detached row and, unless repeat taps are on, a tap on the already checked
        // item.
        if (position < 0 || (position == lastCheck && !mEnableRepeatClick)) {
            return;
        }
        // The item is checked before the listener runs, so the listener sees the new choice
        // through getChecked.
        setChecked(position);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, mList.get(position));
        }
    }

    boolean onLongClick(int position) {
        // Not consumed, so a long press does nothing here.
        return false;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }
}
