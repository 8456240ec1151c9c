/*
 * Shows categories as a grid of icon plus name, with one of them marked checked through the
 * inherited lastCheck. Data comes in through addAll or addNoneAndItems, and both replace the whole
 * list. setCurrent moves the check from code, while a tap moves it from the user and tells the
 * listener. Icons are either drawable ids written as decimal strings or image addresses loaded
 * through Glide. setNoneCheck can draw the "none" entry (id "0") unchecked without losing its
 * index.
 */
package com.dalrivio.camera.adapter;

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
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.ISortApi;
import com.dalrivio.publik.utils.glide.GlideUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表: a category's icon and name; the checked one is marked. A "none" entry (id "0") keeps
 * drawable ids as icons and may be switched off.
 */
public class SortAdapter extends BaseRVAdapter<SortAdapter.Holder> {
    private final ArrayList<ISortApi> mList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private boolean mNoneCheck = true;

    public SortAdapter(Context context, RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    public void addAll(ArrayList<ISortApi> list, int checked) {
        mList.clear();
        mList.addAll(list);
        // The index is taken as given; an out-of-range value just leaves no row drawn checked and
        // makes getCurrent return null.
        lastCheck = checked;
        notifyDataSetChanged();
    }

    /** The "none" entry, then catalogue items (JSON) by name and cover; "none" checked. */
    public void addNoneAndItems(List<?> items) {
        ArrayList<ISortApi> sorts = new ArrayList<>();
        // Its icons are drawable resource ids written as decimal strings, which onBindViewHolder
        // tells apart from image addresses by the digits-only test; the pressed drawable is the
        // checked icon.
        sorts.add(new ISortApi("0", Integer.toString(R.drawable.vecamera_none_p), Integer.toString(R.drawable.vecamera_none_n)));
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            // optString falls back to the name when the item has no "id". The cover serves as both
            // the checked and the unchecked icon, so these rows differ only by their selected
            // state. Each element must be a JSONObject or the cast throws.
            ISortApi sort = new ISortApi(item.optString("id", item.optString("name")), item.optString("cover"), item.optString("cover"));
            sort.setName(item.optString("name"));
            sorts.add(sort);
        }
        // Index 0 is the none entry, so it starts checked.
        addAll(sorts, 0);
    }

    /** Whether the "none" entry may be checked. */
    public void setNoneCheck(boolean noneCheck) {
        // Only drawing changes: lastCheck stays, so getChecked and getCurrent still report the
        // none entry.
        mNoneCheck = noneCheck;
        notifyDataSetChanged();
    }

    public void setCurrent(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    public void setCurrent(String id) {
        for (int i = 0; i < mList.size(); i++) {
            // Every match calls setCurrent, so with duplicate ids the last match wins; with no
            // match the check stays where it was.
            if (TextUtils.equals(id, mList.get(i).getId())) setCurrent(i);
        }
    }

    public int getChecked() {
        return lastCheck;
    }

    /** The checked category's id, or null. */
    public String getCurrent() {
        return lastCheck >= 0 && lastCheck < mList.size() ? mList.get(lastCheck).getId() : null;
    }

    public ISortApi get(int position) {
        return mList.get(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ISortApi sort = mList.get(position);
        // The none entry counts as checked only while mNoneCheck is true; any other row just needs
        // to be at lastCheck.
        boolean checked = position == lastCheck && ("0".equals(sort.getId()) ? mNoneCheck : true);
        String icon = checked ? sort.getIconP() : sort.getIconN();
        // TextUtils.isDigitsOnly is true for an empty string, hence the emptiness test; an empty
        // icon sets no image at all.
        if (TextUtils.isDigitsOnly(icon) && !TextUtils.isEmpty(icon)) {
            holder.mIcon.setImageResource(Integer.parseInt(icon));
        } else if (!TextUtils.isEmpty(icon)) {
            GlideUtils.setCover(mRequestManager, holder.mIcon, icon);
        }
        holder.mName.setText(sort.getName());
        holder.itemView.setSelected(checked);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than taken from binding, since rows may have
            // moved since then; the full refresh redraws both the old and the new checked row.
            lastCheck = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(lastCheck, sort);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;

        Holder(View view) {
            super(view);
            mIcon = view.findViewById(R.id.ivSortIcon);
            mName = view.findViewById(R.id.tvSortName);
        }
    }
}
