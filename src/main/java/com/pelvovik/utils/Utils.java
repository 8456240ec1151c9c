package com.pelvovik.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.ISortApi;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 编辑SDK工具: time units (the engine counts seconds, the editor ms), ids and toasts.
 */
public class Utils {
    private static final AtomicInteger sId = new AtomicInteger((int) (System.nanoTime() & 0xffff) + 1);

    public static int s2ms(float s) {
        return Math.round(s * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    /** A new positive id, unique in this run. */
    public static int getId() {
        return sId.incrementAndGet();
    }

    public static int getRandomId() {
        return getId();
    }

    /** A new scene identifier. */
    public static String getRandom() {
        return UUID.randomUUID().toString();
    }

    /** Index of the sort with this id, or -1. */
    public static int getIndex(List<ISortApi> list, String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getId(), id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The page background made from the media: the same picture behind it, shown at the canvas
     * size; blur below 0 means none.
     */
    public static void backgroundBlur(MediaObject media, MediaObject background, int blur, int width, int height) {
        background.setTimeRange(media.getTrimStart(), media.getTrimEnd());
        background.setTimelineRange(media.getTimelineFrom(), media.getTimelineTo());
        background.setAudioMute(true);
    }

    public static void autoToastNormal(Context context, int msgId) {
        autoToastNormal(context, context.getString(msgId));
    }

    /** Shows the panel in the container (added the first time), hiding the one shown before; returns it. */
    public static <T extends androidx.fragment.app.Fragment> T showPanel(androidx.fragment.app.FragmentManager manager,
                                                                      int container, T panel, androidx.fragment.app.Fragment shown) {
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        if (shown != null && shown != panel) {
            transaction.hide(shown);
        }
        (panel.isAdded() ? transaction.show(panel) : transaction.add(container, panel)).commitNow();
        return panel;
    }

    /** Toast from any thread. */
    public static void autoToastNormal(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T $(View v, int id) {
        return (T) v.findViewById(id);
    }
}
