package com.pelvovik.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;
import com.pelvovik.model.WebMusicInfo;

import java.util.ArrayList;

/**
 * 本地音乐: the songs; the whole song is used (no cut limit: getMax -1).
 */
public class SoundAdapter extends BaseDataAdapter<WebMusicInfo> {

    public SoundAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(WebMusicInfo item) {
        return item.getMusicName();
    }

    @Override
    String getIcon(WebMusicInfo item) {
        return null;
    }

    public void addStyles(ArrayList<WebMusicInfo> list) {
        addAll(list, -1);
    }

    /** Start of the part used (ms). */
    public int getMin() {
        return 0;
    }

    /** End of the part used (ms), -1 for the whole song. */
    public int getMax() {
        return -1;
    }

    /** Stops a song's preview (songs are not previewed here). */
    public void onPause() {
    }
}
