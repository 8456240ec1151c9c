/*
 * Shows one template per page with its cover, name and preview video player. The button either
 * hands the template to the listener or shows the download progress. startDown runs one download
 * per position: mProgress drives the button label and mDownloads holds the task, and both entries
 * are removed when the task finishes, fails or is cancelled. While a position is downloading, taps
 * on its button are ignored. release cancels the downloads still running.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.utils.glide.GlideUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 模板详情页: one template per screen (its preview video, cover and name); the button downloads
 * the template, then uses it.
 */
public class TemplateDetailAdapter extends BasePageAdapter<TemplateShowInfo> {

    public interface OnDetailListener {
        void onClickItem(int position, TemplateShowInfo templateInfo);
    }

    private final Context mContext;
    private final RequestManager mRequestManager;
    private OnDetailListener mListener;
    /**
     * Stores the position on screen; it starts at -1, meaning none.
     */
    private int mChecked = -1;
    /** Downloads under way, with their progress. */
    private final Map<Integer, Integer> mProgress = new HashMap<>();
    /**
     * Keyed by position; an entry blocks a second startDown for the same template.
     */
    private final Map<Integer, DownLoadUtils> mDownloads = new HashMap<>();

    public TemplateDetailAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mRequestManager = requestManager;
    }

    public void setListener(OnDetailListener listener) {
        mListener = listener;
    }

    public static class DetailHolder extends RecyclerView.ViewHolder {
        public final StandardGSYVideoPlayer mPlayerView;
        final ImageView mCover;
        final TextView mName, mUse;

        public DetailHolder(View itemView) {
            super(itemView);
            mPlayerView = itemView.findViewById(R.id.detail_player);
            mCover = itemView.findViewById(R.id.iv_cover);
            mName = itemView.findViewById(R.id.tv_name);
            mUse = itemView.findViewById(R.id.tv_use);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new DetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_template_detail,
                parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder viewHolder, int position) {
        DetailHolder holder = (DetailHolder) viewHolder;
        TemplateShowInfo info = mList.get(position);
        GlideUtils.setCover(mRequestManager, holder.mCover, info.getCover());
        holder.mName.setText(info.getName());
        holder.mPlayerView.setUp(info.getVideo(), true, info.getName());
        // The player is tagged with the row position.
        holder.mPlayerView.setPlayPosition(position);
        Integer progress = mProgress.get(position);
        // Progress takes priority; otherwise the label is "use" when the template's files exist
        // and "download" when they do not.
        holder.mUse.setText(progress != null ? mContext.getString(R.string.vemultitrack_downloading, progress)
                : mContext.getString(info.isExists() ? R.string.vemultitrack_use_template : R.string.vemultitrack_download_template));
        holder.mUse.setOnClickListener(v -> {
            // containsKey is checked at tap time, so a download that starts after binding still
            // blocks the tap.
            if (mListener != null && !mProgress.containsKey(position)) {
                mListener.onClickItem(position, info);
            }
        });
    }

    /** The template on screen. */
    public void setChecked(int position) {
        mChecked = position;
    }

    /** Downloads the template's zip; its button shows the progress, then "use". */
    public void startDown(int position) {
        TemplateShowInfo info = getItem(position);
        // Nothing happens for an unknown position or one already downloading.
        if (info == null || mDownloads.containsKey(position)) {
            return;
        }
        // The button shows 0% at once, before the first progress report arrives.
        mProgress.put(position, 0);
        notifyItemChanged(position);
        DownLoadUtils download = new DownLoadUtils(mContext, position, info.getFile(), info.getLocalPath());
        mDownloads.put(position, download);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
                mProgress.put(position, progress);
                notifyItemChanged(position);
            }

            @Override
            public void Finished(long taskID, String path) {
                done();
            }

            @Override
            public void onFailed(long taskID, int code) {
                done();
            }

            @Override
            public void Canceled(long taskID) {
                done();
            }

            // Finish, failure and cancel all end here, clearing both maps so the button goes back
            // to its normal label and a new download can start.
            private void done() {
                mProgress.remove(position);
                mDownloads.remove(position);
                notifyItemChanged(position);
            }
        });
    }

    /** Stops the downloads. */
    public void release() {
        // Cancels each task still held, then forgets all of them.
        for (DownLoadUtils download : mDownloads.values()) {
            download.cancel();
        }
        mDownloads.clear();
    }
}
