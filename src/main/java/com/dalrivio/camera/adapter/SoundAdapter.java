/*
 * Lists local songs with their name and an info line of artist and length. addStyles replaces the
 * list wholesale, and a tap passes the row position and its MusicData to the listener. The
 * inherited checked row is not used here.
 */
package com.dalrivio.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.MusicData;
import com.dalrivio.camera.utils.Utils;

import java.util.ArrayList;

/**
 * 本地音乐列表: a song's name, artist and length; tapping one picks it.
 */
public class SoundAdapter extends BaseRVAdapter<SoundAdapter.Holder> {
    private final ArrayList<MusicData> mList = new ArrayList<>();

    public SoundAdapter(Context context, RequestManager requestManager) {
    }

    public void addStyles(ArrayList<MusicData> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /** Nothing of the list is played, so there is nothing to pause. */
    public void onPause() {
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vecamera_item_sound, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MusicData data = mList.get(position);
        holder.mName.setText(data.getName());
        // A null artist gives just the length. Otherwise the artist and one space come first, e.g.
        // artist "X" yields "X " followed by stringForTime of the duration in ms.
        holder.mInfo.setText((data.getArtist() == null ? "" : data.getArtist() + " ")
                + Utils.stringForTime(data.getDurationMs(), false, false));
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the row's position at tap time; the item passed is the one
            // captured when the row was bound.
            if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(holder.getAdapterPosition(), data);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView mName;
        final TextView mInfo;

        Holder(View view) {
            super(view);
            mName = view.findViewById(R.id.tvSoundName);
            mInfo = view.findViewById(R.id.tvSoundInfo);
        }
    }
}
