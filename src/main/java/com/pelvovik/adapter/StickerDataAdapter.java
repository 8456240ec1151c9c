/*
 * Lists sticker styles by name and icon. addStyles marks a style as downloaded when a saved
 * sticker has the same icon, copies its local path and size, and registers every downloaded style
 * with StickerUtils before the list is shown. startDown downloads a style that is not downloaded
 * yet and refreshes its row afterwards. A long press works only on downloaded stickers and toggles
 * the favourite.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.database.StickerData;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CollectUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;

import java.util.ArrayList;

/**
 * 贴纸: styles already downloaded are known at once; startDown fetches one. A long press adds a
 * downloaded sticker to the favourites (收藏), or takes it out.
 */
public class StickerDataAdapter extends BaseDataAdapter<StyleInfo> {
    private boolean mAudioSticker;

    public StickerDataAdapter(Context context, boolean isSticker, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(StyleInfo item) {
        return item.name;
    }

    @Override
    String getIcon(StyleInfo item) {
        return item.icon;
    }

    /** Stickers that play a sound (shown the same). */
    public void setAudioSticker(boolean audio) {
        mAudioSticker = audio;
    }

    public void addStyles(ArrayList<StyleInfo> list, int checked) {
        // Saved stickers are read once per call and matched to the new list by icon URL.
        ArrayList<StyleInfo> saved = StickerData.getInstance().getAll(true);
        for (StyleInfo info : list) {
            for (StyleInfo s : saved) {
                // Only a style not yet marked takes saved data, so once a match is found, later
                // saved entries with the same icon do not overwrite it.
                if (!info.isdownloaded && TextUtils.equals(s.icon, info.icon)) {
                    info.isdownloaded = true;
                    info.mlocalpath = s.mlocalpath;
                    info.srcWidth = s.srcWidth;
                    info.srcHeight = s.srcHeight;
                }
            }
            // Styles that were already downloaded, and styles matched above, are both registered.
            if (info.isdownloaded) {
                StickerUtils.getInstance().putStyleInfo(info);
            }
        }
        addAll(list, checked);
    }

    @Override
    public void startDown(int position) {
        StyleInfo info = getItem(position);
        // Nothing happens for an unknown position, a style already downloaded, or one with no file
        // to fetch.
        if (info != null && !info.isdownloaded && !TextUtils.isEmpty(info.file)) {
            // The row at position is refreshed once the download callback runs.
            StickerUtils.getInstance().download(mContext, info, position, () -> notifyItemChanged(position));
        }
    }

    @Override
    boolean onLongClick(int position) {
        StyleInfo info = getItem(position);
        // Returning false leaves the long press unhandled when the sticker cannot be collected
        // yet.
        if (info == null || !info.isdownloaded) {
            return false;
        }
        // Each long press flips the favourite state and shows the matching toast.
        if (CollectUtils.isCollect(info)) {
            CollectUtils.deletedeSticker(info);
            Utils.autoToastNormal(mContext, R.string.vemultitrack_uncollected);
        } else {
            CollectUtils.collectSticker(info);
            Utils.autoToastNormal(mContext, R.string.vemultitrack_collected);
        }
        return true;
    }
}
