/*
 * Shows a list of CoverInfo entries as checkable images with a 1-based index and an optional name.
 * It works in single-choice mode or multiple-choice mode. In single-choice mode the inherited
 * lastCheck field marks the checked row, and clicking the row that is already checked does
 * nothing. In multiple-choice mode each row's checked state comes from its CoverInfo's isChoose,
 * which this class reads but never changes. Each click listener is created once per view in
 * onCreateViewHolder and gets its position on bind. The click then calls the inherited
 * mOnItemClickListener, which must be set before rows are clicked.
 */
package com.pelvovik.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.listener.BaseItemClickListener;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;

import java.util.ArrayList;

public class RoleAdapter extends BaseRVAdapter<RoleAdapter.RoleHolder> {

    private final ArrayList<CoverInfo> mCoverList = new ArrayList<>();
    private final RequestManager mRequestManager;
    /**
     * Fixed at construction; the one-argument constructor always gives single choice.
     */
    private final boolean mMultipleChoice;
    /**
     * Read only in onBindViewHolder, and setHideName does not notify, so a change shows only on
     * rows bound afterwards.
     */
    private boolean mHideName = false;

    public RoleAdapter(RequestManager requestManager) {
        this.mRequestManager = requestManager;
        this.mMultipleChoice = false;
    }

    /**
     * 是否多选
     */
    public RoleAdapter(RequestManager requestManager, boolean multipleChoice) {
        this.mRequestManager = requestManager;
        this.mMultipleChoice = multipleChoice;
    }

    @NonNull
    @Override
    public RoleAdapter.RoleHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_role, viewGroup, false);
        RoleAdapter.RoleHolder holder = new RoleAdapter.RoleHolder(view);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Only single choice ignores a repeated click on the selected row; in multiple
                // choice every click reaches the listener so the caller can toggle the item.
                if (lastCheck == position && !mMultipleChoice) {
                    return;
                }
                // lastCheck also moves in multiple-choice mode, but binding ignores it there.
                lastCheck = position;
                mOnItemClickListener.onItemClick(position, mCoverList.get(position));
                // A full redraw so the previously checked row is unchecked in single-choice mode.
                notifyDataSetChanged();
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoleAdapter.RoleHolder holder, int position) {
        BaseItemClickListener listener = (BaseItemClickListener) holder.itemView.getTag();
        // The position lives in the listener, so recycled views must be updated here to report the
        // row they now show.
        listener.setPosition(position);
        holder.mTvPosition.setText(String.valueOf(position + 1));
        CoverInfo info = mCoverList.get(position);
        // Logs each bound row's index, image path and whether that file exists.
        Log.e(TAG, "onBindViewHolder: " + position + " " + info.getPath() + " " + FileUtils.isExist(info.getPath()));
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, info.getPath());

        holder.mTvName.setText(info.getName());
        // Multiple choice takes the checked and selected state from the item, while single choice
        // compares the row with lastCheck.
        if (mMultipleChoice) {
            holder.mIvIcon.setChecked(info.isChoose());
            holder.mTvName.setSelected(info.isChoose());
        } else {
            holder.mIvIcon.setChecked(position == lastCheck);
            holder.mTvName.setSelected(position == lastCheck);
        }
        if (mHideName) {
            holder.mTvName.setVisibility(View.GONE);
        } else {
            holder.mTvName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mCoverList.size();
    }

    /**
     * Clears the items and the selection together so lastCheck never points into a newer list;
     * null or empty input leaves the adapter empty.
     */
    public void addAdd(ArrayList<CoverInfo> add) {
        mCoverList.clear();
        lastCheck = -1;
        if (add != null && add.size() > 0)
            mCoverList.addAll(add);
        notifyDataSetChanged();
    }

    public void setHideName(boolean mHideName) {
        this.mHideName = mHideName;
    }

    /**
     * Holds the views one row needs, looked up once per created view.
     */
    static class RoleHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvPosition;
        ExtRoundRectSimpleDraweeView mIvIcon;

        RoleHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = Utils.$(itemView, R.id.tv_name);
            mTvPosition = Utils.$(itemView, R.id.tvPosition);
            mIvIcon = Utils.$(itemView, R.id.iv_icon);
            mIvIcon.setBackground(true);
        }
    }


}
