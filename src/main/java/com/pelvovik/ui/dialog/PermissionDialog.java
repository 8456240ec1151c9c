/*
 * Lists one text line per permission, with its name above its memo, and adds cancel and sure
 * buttons wired to the listener. Construction goes only through the Builder, which hands its list
 * and listener to the private constructor.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;

import java.util.List;

/**
 * 权限说明: why each permission is asked for, before the system asks.
 */
public class PermissionDialog extends SimpleDialog {

    public interface OnClickItemListener {
        void onSure();

        void onCancel();
    }

    private PermissionDialog(Context context, List<PermissionInfo> list, OnClickItemListener listener) {
        super(context);
        // The list must be set on the Builder before create(), since this loop reads it; an empty
        // list leaves only the buttons.
        for (PermissionInfo info : list) {
            text(info.getName() + "\n" + info.getMemo());
        }
        button(R.string.vemultitrack_cancel, v -> listener.onCancel());
        button(R.string.vemultitrack_sure, v -> listener.onSure());
    }

    public static class Builder {
        private final Context mContext;
        private List<PermissionInfo> mList;
        private OnClickItemListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setPermissionList(List<PermissionInfo> list) {
            mList = list;
            return this;
        }

        public Builder setListener(OnClickItemListener listener) {
            mListener = listener;
            return this;
        }

        public PermissionDialog create() {
            return new PermissionDialog(mContext, mList, mListener);
        }
    }
}
