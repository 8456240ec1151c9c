/*
 * Shows a list of AE templates, each with its cover image sized to the template's aspect and its
 * name below it. Data comes in through addAll, which replaces or appends and then redraws the
 * whole list, and a tap hands the listener both the tapped position and the template. Covers load
 * through the RequestManager passed in. After recycle empties the list and drops that manager,
 * bindings still size covers and set names but load no image.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * AE模板列表: each template's cover (at its aspect) and name.
 */
public class AEModeAdapter extends RecyclerView.Adapter<AEModeAdapter.Holder> {
    private final Context mContext;
    private RequestManager mRequestManager;
    /**
     * Backs getItemCount and binding, and getList hands out this same instance rather than a copy.
     */
    private final ArrayList<AETemplateInfo> mList = new ArrayList<>();
    private OnItemClickListener<AETemplateInfo> mListener;

    public AEModeAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    public void setOnItemClickListener(OnItemClickListener<AETemplateInfo> listener) {
        mListener = listener;
    }

    /** clear: the list is replaced, else added to. */
    public void addAll(List<AETemplateInfo> list, boolean clear) {
        if (clear) {
            mList.clear();
        }
        mList.addAll(list);
        // The whole list is redrawn, since an append and a replace are handled alike.
        notifyDataSetChanged();
    }

    public List<AETemplateInfo> getList() {
        return mList;
    }

    public void recycle() {
        mList.clear();
        mRequestManager = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_ae_mode, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AETemplateInfo info = mList.get(position);
        // The cover width is taken as half the screen width, and the height follows from the
        // aspect. For example, a width of 1080 gives 540, and an aspect of 0.75 then gives a
        // height of 720. An aspect of zero or below falls back to a square 540.
        int width = holder.itemView.getResources().getDisplayMetrics().widthPixels / 2;
        holder.cover.getLayoutParams().height = info.getCoverAsp() > 0 ? (int) (width / info.getCoverAsp()) : width;
        // Null only after recycle; the cover then keeps its size but gets no image.
        if (mRequestManager != null) {
            mRequestManager.load(info.getIconPath()).into(holder.cover);
        }
        holder.name.setText(info.getName());
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // The position is read when the tap happens, so it reflects any moves since
                // binding, while the template is the one captured at bind time.
                mListener.onItemClick(holder.getAdapterPosition(), info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ae_cover);
            name = itemView.findViewById(R.id.ae_name);
        }
    }
}
