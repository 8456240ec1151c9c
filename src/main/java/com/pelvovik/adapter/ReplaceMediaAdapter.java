/*
 * Shows a list of ReplaceMedia entries as thumbnails that can be replaced, each with its 1-based
 * index, a duration or word text, a kind label, a lock badge and an edit overlay, and keeps one
 * selected row in the inherited lastCheck field. Each row view gets one click listener in
 * onCreateViewHolder, which is stored as the view's tag and given its position on every bind. A
 * click reports the item to the optional OnReplaceMediaListener, makes that row the selection and
 * redraws all rows. addStyles loads a new list and clears the selection, after which callers read
 * the selection with getCurrentMedia, swap its media with replace, or gather items that share a
 * group id.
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
import com.pelvovik.listener.OnMultiClickListener;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.edit.OriginView;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Locale;

public class ReplaceMediaAdapter extends BaseRVAdapter<ReplaceMediaAdapter.MediaHolder> {

    private static final int ROUNDED_CORNER = 10;
    private final Context mContext;
    private final ArrayList<ReplaceMedia> mMediaList = new ArrayList<>();
    private final RequestManager mRequestManager;
    private OnReplaceMediaListener mListener;
    /**
     * 48dp in pixels, computed once and used as the square size of every thumbnail load.
     */
    private final int mSize;

    public ReplaceMediaAdapter(Context context, RequestManager requestManager) {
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
        // Stored as the tag so each bind can give the existing listener its new position.
        view.setTag(listener);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        OnItemClickListener listener = (OnItemClickListener) holder.itemView.getTag();
        // A recycled view keeps its listener, so without this update a click would report the row
        // the view showed earlier.
        listener.setPosition(holder.mIvIcon, position);
        // Undoes the INVISIBLE that an unknown type sets, which a recycled view would otherwise
        // carry over.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia media = mMediaList.get(position);
        // The cover path is the one that both replace methods overwrite, so a replaced item shows
        // its new media on the next bind.
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, media.getCover(), false, mSize, mSize, ROUNDED_CORNER);
        ReplaceType replaceType = media.getMediaType();
        if (replaceType == ReplaceType.TypePip || replaceType == ReplaceType.TypeScene || replaceType == ReplaceType.TypeWater) {
            holder.mTvWord.setVisibility(View.GONE);
            holder.mTvTime.setVisibility(position == lastCheck ? View.GONE : View.VISIBLE);
            MediaObject object = media.getMediaObject();
            String time;
            // Items with no MediaObject yet take their own stored duration through Utils.ms2s;
            // once media is attached, the duration of that object is shown instead. Both are
            // printed with one decimal, so 12.34 gives "12.3s".
            if (object == null) {
                time = String.format(Locale.CHINA, "%.1fs", Utils.ms2s(media.getDuration()));
            } else
                time = String.format(Locale.CHINA, "%.1fs", object.getDuration());

            holder.mTvTime.setText(time);
            holder.mIvType.setVisibility(View.VISIBLE);
            // The locking type overrides the VISIBLE set just above: an image or video icon for
            // those two types, and the badge is hidden for any other value.
            LockingType lockingType = media.getLockingType();
            if (lockingType == LockingType.LockingImage) {
                holder.mIvType.setVisibility(View.VISIBLE);
                holder.mIvType.setImageResource(R.drawable.edit_item_image);
            } else if (lockingType == LockingType.LockingVideo) {
                holder.mIvType.setVisibility(View.VISIBLE);
                holder.mIvType.setImageResource(R.drawable.edit_item_video);
            } else {
                holder.mIvType.setVisibility(View.GONE);
            }
            // A locked item always shows the edit overlay with a lock icon, using the variant for
            // selected or unselected rows, and always hides the time. An unlocked item shows the
            // overlay only while it is selected.
            if (media.isLocking()) {
                if (lastCheck == position) {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_locking_edit);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_locking_edit_n);
                }
                holder.mTvTime.setVisibility(View.GONE);
                holder.mLlEdit.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_cover_edits);
                holder.mLlEdit.setVisibility(position == lastCheck ? View.VISIBLE : View.GONE);
            }

        } else if (replaceType == ReplaceType.TypeWord) {
            // Word items show their text instead of a duration, hidden while the row is selected
            // so the edit overlay takes its place.
            holder.mTvWord.setVisibility(position == lastCheck ? View.GONE : View.VISIBLE);
            holder.mTvWord.setText(media.getText());
            holder.mTvTime.setVisibility(View.GONE);
            holder.mIvType.setVisibility(View.GONE);
            if (media.isLocking()) {
                if (lastCheck == position) {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_locking_edit);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_locking_edit_n);
                }
                holder.mTvTime.setVisibility(View.GONE);
                holder.mLlEdit.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.ic_cover_edits);
                holder.mLlEdit.setVisibility(position == lastCheck ? View.VISIBLE : View.GONE);
            }
        } else {
            // INVISIBLE keeps the row's space in the list while showing nothing.
            holder.itemView.setVisibility(View.INVISIBLE);
        }
        if (replaceType == ReplaceType.TypeScene) {
            holder.mTvType.setText(mContext.getResources().getString(R.string.primary_media));
        } else if (replaceType == ReplaceType.TypePip) {
            holder.mTvType.setText(mContext.getResources().getString(R.string.edit_menu_pip));
        } else if (replaceType == ReplaceType.TypeWater) {
            holder.mTvType.setText(mContext.getResources().getString(R.string.edit_menu_watermark));
        } else if (media.getAddTextList().size()>0 && replaceType == ReplaceType.TypeWord) {
        	holder.mTvType.setText(mContext.getResources().getString(R.string.edit_menu_pip));
        } else {
            holder.mTvType.setText(null);
        }
        // A coloured stroke marks the selected row, and every other row gets a transparent one.
        holder.mIvIcon.setStrokeColor(AppCompatResources.getColorStateList(mContext, lastCheck == position ? R.color.progress_between : R.color.transparent));
        holder.mTvPosition.setText(String.valueOf(position + 1));
    }


    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * The selection is cleared first so a stale index cannot address the new list; null or empty
     * input leaves the adapter empty.
     */
    public void addStyles(ArrayList<ReplaceMedia> mediaList) {
        lastCheck = -1;
        mMediaList.clear();
        if (mediaList != null && mediaList.size() > 0)
            mMediaList.addAll(mediaList);
        notifyDataSetChanged();
    }

    /**
     * Null when nothing is selected or the index is outside the current list.
     */
    public ReplaceMedia getCurrentMedia() {
        if (lastCheck >= 0 && lastCheck < mMediaList.size()) {
            return mMediaList.get(lastCheck);
        }
        return null;
    }

    /**
     * Returns a new list holding, in list order, the items whose group equals groupId; it is empty
     * when none match.
     */
    public ArrayList<ReplaceMedia> getGroupMedia(int groupId) {
        ArrayList<ReplaceMedia> groups = new ArrayList<>();
        for (ReplaceMedia media : mMediaList) {
            if (media.getGroup() == groupId)
                groups.add(media);
        }
        return groups;
    }

    /**
     * Attaches the new media and its path as cover to the selected item, then redraws; does
     * nothing when object is null or nothing is selected.
     */
    public void replace(MediaObject object) {
        if (object != null && lastCheck >= 0 && lastCheck < mMediaList.size()) {
            ReplaceMedia media = mMediaList.get(lastCheck);
            media.setMediaObject(object);
            media.setCover(object.getMediaPath());
            notifyDataSetChanged();
        }
    }

    /**
     * Matches by reference, not equality, and stops at the first match. It does not notify the
     * adapter, so the row shows the new cover only after the next bind or notify.
     */
    public void replace(ReplaceMedia replace, MediaObject object) {
        if (object != null && replace != null) {
            for (ReplaceMedia media : mMediaList) {
                if (replace == media) {
                    media.setMediaObject(object);
                    media.setCover(object.getMediaPath());
                    break;
                }
            }
        }
    }

    public class OnItemClickListener extends OnMultiClickListener {
        private int position;
        private View view;

        public void setPosition(View view, int postion) {
            this.position = postion;
            this.view = view;
        }

        @Override
        protected void onSingleClick(View v) {
            // The listener is optional here; the selection still moves when none is set.
            if (mListener!=null)
                mListener.onClick(view, position, mMediaList.get(position));
            if (lastCheck != position) {
                lastCheck = position;
            }
            // Redraws all rows so the previous selection loses its stroke and overlay.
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
        void onClick(View view, int position, ReplaceMedia object);
    }
}
