package com.pelvovik.fragment.track;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪: the video's frames from the start time to its end (a tenth of a second apart at the
 * finest, half a second at the coarsest), the box followed through them off the main thread; the
 * item's frame moves with the box. The frames go to the callback (on that thread).
 */
public class TrackProcessHelper {

    public interface Callback {
        void onEnd(List<ITrackFrameParam> list);
    }

    private final Activity mActivity;
    private final Callback mCallback;
    private final TrackingProcessing mProcessing;

    public TrackProcessHelper(Activity activity, ITracker tracker, Callback callback, TrackingProcessing processing) {
        mActivity = activity;
        mCallback = callback;
        mProcessing = processing;
    }

    /** precision: 0 coarsest .. 1 finest. width, height: the preview's, which the frames are taken at (a quarter). */
    public void startTrack(VirtualVideo video, float startTime, int width, int height, RectF baseRectF, float precision) {
        VirtualVideoView view = new VirtualVideoView(mActivity);
        view.setPreviewAspectRatio(width / (float) height);
        List<ITrackFrameParam> list = new ArrayList<>();
        try {
            video.build(view);
        } catch (InvalidStateException e) {
            mCallback.onEnd(list);
            return;
        }
        float duration = view.getDuration(), step = 0.5f - 0.4f * precision;
        ThreadPoolUtils.executeEx(() -> {
            Bitmap frame = Bitmap.createBitmap(Math.max(1, width / 4), Math.max(1, height / 4), Bitmap.Config.ARGB_8888);
            RectF first = null;
            for (float t = startTime; t <= duration; t += step) {
                video.getSnapshot(mActivity, t, frame, false);
                RectF box = mProcessing.track(frame);
                first = first == null ? box : first;
                RectF base = new RectF(baseRectF);
                base.offset(box.left - first.left, box.top - first.top);
                list.add(new ITrackFrameParam(t, base, box, box.left - first.left, box.top - first.top));
            }
            video.release();
            mCallback.onEnd(list);
        });
    }
}
