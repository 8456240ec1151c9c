/*
 * Feeds a list of AETemplateInfo templates into a RecyclerView grid of square cards, each with a
 * cover image, caption, download icon and round progress ring. One selected position (lastCheck,
 * inherited from the base adapter) and one shared download_progress value decide which card is
 * checked and which shows progress. Clicks go through onClickItem, which throttles them and
 * forwards them to the item listener. The setdown* methods record download start, progress, end or
 * failure in that shared state and trigger either a full rebind or a progress-only payload rebind.
 * addAEData replaces the whole list, and getItem indexes it directly.
 */
package com.dalrivio.camera.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseRVAdapter;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RoundProgressBar;
import com.dalrivio.publik.utils.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class TempRecorderAdapter extends BaseRVAdapter<TempRecorderAdapter.ImageHolder> {
    private ArrayList<AETemplateInfo> mAEDatas = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Time of the last accepted click only; rejected clicks do not move it.
     */
    private long mLastClickTime = 0;
    /**
     * Applies only to the item at lastCheck: 100 at first, 1 on download start, the reported value
     * during download, 0 after end or failure, and -1 after setSelectedItem; updateCheckProgress
     * shows the ring only when this is above 0.
     */
    private int download_progress = 100;
    private final RequestManager mRequestManager;
    /**
     * Kept so a click can uncheck the previously checked cover at once, without waiting for a
     * rebind; onBindViewHolder also repoints it at the cover bound for lastCheck.
     */
    private ExtRoundRectSimpleDraweeView mLastSelectView;//上一次选中的

    public TempRecorderAdapter(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and then reused.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mInflater.inflate(R.layout.vecamera_item_recorder_temp, parent, false);
        return new ImageHolder(view);
    }

    /**
     * Full bind. An item with no data path shows the download icon unless it is the checked item
     * and download_progress is neither 100 nor 0.
     */
    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        AETemplateInfo data = getItem(position);
        if (null == data) {
            return;
        }

        GlideUtils.setCover(mRequestManager, holder.mIvIcon, data.getIconPath());

        holder.mIvIcon.setOnClickListener(v -> onClickItem(position));

        holder.mText.setText(data.getName());
        if (TextUtils.isEmpty(data.getDataPath())) {
            if ((lastCheck == position) && (download_progress != 100) && (download_progress != 0)) {
                holder.mIvDown.setVisibility(View.GONE);
            } else {
                holder.mIvDown.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mIvDown.setVisibility(View.GONE);
        }

        // This listener replaces the one set just above, so a click checks this cover and unchecks
        // the previous one before reaching onClickItem.
        holder.mIvIcon.setOnClickListener(v -> {
            ExtRoundRectSimpleDraweeView view = (ExtRoundRectSimpleDraweeView) v;
            view.setChecked(true);
            if (mLastSelectView != null && mLastSelectView != v) {
                mLastSelectView.setChecked(false);
            }
            mLastSelectView = view;
            onClickItem(position);
        });

        // Checked state is set on every bind because holders are recycled; without the else branch
        // a reused cover would keep an old check mark.
        if (position == lastCheck) {
            holder.mIvIcon.setChecked(true);
            mLastSelectView = holder.mIvIcon;
        } else {
            holder.mIvIcon.setChecked(false);
        }

        updateCheckProgress(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; a non-empty one, as sent by setdownProgress,
        // only refreshes the progress ring so the cover is not reloaded.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            updateCheckProgress(holder, position);
        }
    }

    /**
     * Accepts a click only when a listener is set, the position differs from lastCheck, more than
     * 1000 ms have passed since the last accepted click, and the item is not downloading; only
     * then does it move lastCheck and notify. For example, clicks on two different items at t=0
     * and t=800 forward only the first.
     */
    private void onClickItem(int postion) {
        if (null != mOnItemClickListener) {
            AETemplateInfo item = getItem(postion);
            if (postion != lastCheck) {
                if ((System.currentTimeMillis() - mLastClickTime) > 1000) {
                    if (!item.isDownLoading()) {
                        lastCheck = postion;
                        mOnItemClickListener.onItemClick(postion, item);
                        mLastClickTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void upItem(AETemplateInfo info, int localIndex) {
        // Replaces the entry in place; an index outside the list makes ArrayList.set throw
        // IndexOutOfBoundsException.
        mAEDatas.set(localIndex, info);
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addAEData(List<AETemplateInfo> list) {
        // A null or empty list leaves the adapter empty.
        this.mAEDatas.clear();
        if (null != list && list.size() > 0) {
            this.mAEDatas.addAll(list);
        }
        notifyDataSetChanged();

    }

    private void updateCheckProgress(ImageHolder holder, int position) {
        // Example: after setdownProgress(3, 40), position 3 shows the ring at 40 while every other
        // position hides its ring and resets it to 0.
        if (position == lastCheck) {
            if (download_progress > 0) {
                holder.mProgressGroup.setVisibility(View.VISIBLE);
                holder.mRoundProgressBar.setProgress(download_progress);
            } else {
                holder.mProgressGroup.setVisibility(View.GONE);
            }
        } else {
            holder.mProgressGroup.setVisibility(View.GONE);
            holder.mRoundProgressBar.setProgress(0);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setdownStart(int position) {
        AETemplateInfo item = getItem(position);
        item.setDownLoading(true);
        lastCheck = position;
        download_progress = 1;
        notifyDataSetChanged();
    }

    public void setdownProgress(int position, int progress) {
        lastCheck = position;
        download_progress = progress;
        // The position string is sent as the payload, which routes the rebind to the progress-only
        // path.
        notifyItemRangeChanged(position, 1, "" + position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setdownEnd(int pos) {
        AETemplateInfo item = getItem(pos);
        item.setDownLoading(false);
        lastCheck = pos;
        download_progress = 0;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setdownFailed(int pos) {
        AETemplateInfo item = getItem(pos);
        item.setDownLoading(false);
        lastCheck = pos;
        download_progress = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAEDatas.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedItem(AETemplateInfo info) {
        int size = mAEDatas.size();
        for (int i = 0; i < size; i++) {
            if (info.getName().equals(mAEDatas.get(i).getName())) {
                //找到了
                lastCheck = i;
                download_progress = -1;
                notifyDataSetChanged();
            }
        }
    }

    public AETemplateInfo getItem(int position) {
        return mAEDatas.get(position);
    }

    /**
     * Looks up the item views once per holder and forces the preview frame to a 1:1 aspect ratio.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ImageView mIvDown;
        ExtRoundRectSimpleDraweeView mIvIcon;
        PreviewFrameLayout mFrameLayout;
        ViewGroup mProgressGroup;
        RoundProgressBar mRoundProgressBar;

        public ImageHolder(View view) {
            super(view);

            mText = view.findViewById(R.id.tvItemCaption);
            mIvDown = view.findViewById(R.id.iv_down);
            mIvIcon = view.findViewById(R.id.ivItemImage2);
            mFrameLayout = view.findViewById(R.id.pfl);
            mFrameLayout.setAspectRatio(1.0);
            mProgressGroup = view.findViewById(R.id.progressLayout);
            mRoundProgressBar = view.findViewById(R.id.progressBar);
        }
    }
}
