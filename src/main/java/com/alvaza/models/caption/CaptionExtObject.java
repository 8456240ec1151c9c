package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * A caption shown over a video as a lite caption pip. Each refresh lays the label out again and
 * then tells the registered receivers (LabelStatusUpdatedIntent, on the main thread).
 */
public class CaptionExtObject extends CaptionObject {
    private String id;
    private String text;
    private final CaptionLiteObject lite;
    private VirtualVideo video;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public CaptionExtObject(String text) {
        super(text);
        this.text = text;
        lite = new CaptionLiteObject(text);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        getLabel().setText(text);
        lite.getLabel().setText(text);
    }

    public CaptionLiteObject getLiteObject() {
        return lite;
    }

    /** Shows the caption over the video (as its lite pip). */
    public void setVirtualVideo(VirtualVideo video) {
        this.video = video;
        if (video != null) {
            video.updatePip(lite);
        }
    }

    public void registered(BroadcastReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unRegistered(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void refresh(boolean layout, boolean force) {
        super.refresh(layout, force);
        lite.getLabel().applyChanges(false);
        if (video != null) {
            video.updatePip(lite);
        }
        final LabelStatusUpdatedIntent intent = new LabelStatusUpdatedIntent(this);
        main.post(() -> {
            for (BroadcastReceiver r : new ArrayList<>(receivers)) {
                r.onReceive(null, intent);
            }
        });
    }

    /** Lays the label out again at its line height without telling the receivers. */
    public void refreshSize(boolean force) {
        getLabel().applyChanges(false);
    }

    /** Takes the lite caption off the video. */
    public void removeListLiteObject() {
        if (video != null) {
            video.removePip(lite);
        }
    }
}
