/*
 * Shows a list of MediaItem entries as square rounded thumbnails, each with its 1-based index, a
 * duration and a label for its kind, and keeps one selected row in the inherited lastCheck field.
 * Each row view gets one click listener in onCreateViewHolder, which is stored as the view's tag
 * and given the current position on every bind. A click reports the item to the
 * OnReplaceMediaListener, makes that row the selection and redraws every row so the old and new
 * selections both update. addStyles replaces the whole list and clears the selection, and
 * getCurrentMedia reads the selected item. setListener must be called before any row is clicked,
 * because the click path calls the listener without checking it.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.fragment.book.bean.MediaItem;
import com.pelvovik.listener.OnMultiClickListener;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.edit.OriginView;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Locale;

public class ReplaceBookAdapter extends BaseRVAdapter<ReplaceBookAdapter.MediaHolder> {

    /**
     * Corner radius passed to GlideUtils.setCover together with the mSize by mSize target for
     * every thumbnail.
     */
    private static final int ROUNDED_CORNER = 10;
    private final Context mContext;
    private final ArrayList<MediaItem> mMediaList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private OnReplaceMediaListener mListener;
    /**
     * 48dp converted to pixels once in the constructor and reused as both width and height of each
     * thumbnail load.
     */
    private final int mSize;

    public ReplaceBookAdapter(Context context, RequestManager requestManager) {
        mSize = CoreUtils.dip2px(context, 48);
        this.mContext = context;
        this.mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_media, viewGroup, false);
        OnItemClickListener listener = new OnItemClickListener();
        view.setOnClickListener(listener);
        // The tag lets onBindViewHolder find this row's listener and update its position instead
        // of creating a listener on every bind.
        view.setTag(listener);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        OnItemClickListener listener = (OnItemClickListener) holder.itemView.getTag();
        // Recycled views keep their listener, so the position must be refreshed here or a click
        // would report the row this view showed before; the cover image is the view the callback
        // receives.
        listener.setPosition(holder.mIvIcon, position);
        // Reset to visible because an unknown type below sets INVISIBLE, and a recycled view would
        // otherwise keep that state.
        holder.itemView.setVisibility(View.VISIBLE);
        MediaItem media = mMediaList.get(position);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getMediaObject().getMediaPath(), false, mSize, mSize, ROUNDED_CORNER);
        ReplaceType replaceType = media.getMediaType();
        if (replaceType == ReplaceType.TypePip || replaceType == ReplaceType.TypeScene || replaceType == ReplaceType.TypeWater) {
            holder.mTvWord.setVisibility(View.GONE);
            // The selected row swaps the duration text for the edit overlay (mLlEdit), and every
            // other row shows the duration instead.
            holder.mTvTime.setVisibility(position == lastCheck ? View.GONE : View.VISIBLE);
            MediaObject object = media.getMediaObject();
            // One decimal place with a fixed locale, so the separator does not follow the device
            // locale; a duration of 12.34 becomes "12.3s".
            String time = String.format(Locale.CHINA, "%.1fs", object.getDuration());
            holder.mTvTime.setText(time);
            holder.mIvType.setVisibility(View.VISIBLE);
            GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_cover_edits);
            holder.mLlEdit.setVisibility(position == lastCheck ? View.VISIBLE : View.GONE);

        } else if (replaceType == ReplaceType.TypeWord) {
        } else {
            // INVISIBLE rather than GONE, so the row still takes its place in the list.
            holder.itemView.setVisibility(View.INVISIBLE);
        }
        if (replaceType == ReplaceType.TypeScene) {
            holder.mTvType.setText(mContext.getResources().getString(R.string.primary_media));
        } else if (replaceType == ReplaceType.TypePip) {
            holder.mTvType.setText(mContext.getResources().getString(R.string.edit_menu_pip));
        } else if (replaceType == ReplaceType.TypeWater) {
            holder.mTvType.setText(mContext.getResources().getString(R.string.edit_menu_watermark));
        } else {
            holder.mTvType.setText(null);
        }
        // Only the selected row gets a coloured stroke around its thumbnail; all others get a
        // transparent one.
        holder.mIvIcon.setStrokeColor(AppCompatResources.getColorStateList(mContext, lastCheck == position ? R.color.progress_between : R.color.transparent));
        holder.mTvPosition.setText(String.valueOf(position + 1));
    }


    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * The selection is cleared before the list is swapped so an old index cannot point into the
     * new list; a null or empty argument leaves the adapter empty.
     */
    public void addStyles(ArrayList<MediaItem> mediaItems) {
        lastCheck = -1;
        mMediaList.clear();
        if (mediaItems != null && mediaItems.size() > 0)
            mMediaList.addAll(mediaItems);
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected or the stored index no longer fits the list.
     */
    public MediaItem getCurrentMedia() {
        if (lastCheck >= 0 && lastCheck < mMediaList.size()) {
            return mMediaList.get(lastCheck);
        }
        return null;
    }

    public class OnItemClickListener extends OnMultiClickListener {
        private View mView;
        private int position;

        public void setPosition(View view, int position) {
            mView = view;
            this.position = position;
        }

        @Override
        protected void onSingleClick(View v) {
            // The callback runs before lastCheck changes, so inside it getCurrentMedia still
            // returns the previous selection.
            mListener.onClick(mView, position, mMediaList.get(position));
            if (lastCheck != position) {
                lastCheck = position;
            }
            // A full redraw is needed because the previously selected row must lose its stroke and
            // overlay as well.
            notifyDataSetChanged();
        }
    }

    public void setListener(OnReplaceMediaListener mListener) {
        this.mListener = mListener;
    }


    static class MediaHolder extends RecyclerView.ViewHolder {
        ShapeableImageView mIvIcon;

        TextView mTvWord, mTvType, mTvTime, mTvPosition;
        ImageView mIvType, mIvEdit;
        OriginView mOriginView;
        LinearLayout mLlEdit;

        MediaHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_cover);
            mIvEdit = itemView.findViewById(R.id.iv_edit);
            mLlEdit = itemView.findViewById(R.id.rl_edit);
            mTvWord = itemView.findViewById(R.id.tv_word);
            mTvType = itemView.findViewById(R.id.tv_type);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mIvType = itemView.findViewById(R.id.iv_type);
            mOriginView = itemView.findViewById(R.id.origin);
            mTvPosition = itemView.findViewById(R.id.tv_position);
        }

    }

    public interface OnReplaceMediaListener {
        void onClick(View view, int position, MediaItem object);
    }
}
