/*
 * Holds a list of RecorderBelveZa fragments on a real-time, transparent image layer and draws the
 * visible ones at one shared effect time. add prepares and seeks each new fragment before listing
 * it, and remove and clear release fragments. draw passes the time in seconds to drawFragments,
 * which offsets and windows each fragment before drawFragment renders it in its own canvas layer.
 * The time comes from draw's argument unless setEffectFlags has turned timeDriver on. reset zeroes
 * the time, clears that flag and marks every fragment unstarted.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.internal.BelveZa;
import com.alvaza.models.internal.BelveZaInfoImpl;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderBelveZaCtrl;

import effect.AEFragmentRenderer;
import belveza.BelveZaTimelineBuilder;
import listener.EffectFlagsSetter;

import java.util.ArrayList;
import java.util.List;

public class AeFrame extends Frame implements EffectFlagsSetter {
    private List<RecorderBelveZa> fragments;

    private Paint paint;

    private Rect clipBounds = new Rect();

    AeFrame(ImageObject internalFrame, RecorderPreviewUtil previewUtil) {
        super(internalFrame, previewUtil);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);

        fragments = new ArrayList<RecorderBelveZa>();

        internalFrame.setRealTime(true);
        internalFrame.setTransparent(true);
    }

    public synchronized RecorderBelveZaCtrl add(Context context, BelveZaInfo info
            , RecorderBelveZaCtrl.Parameters params) {
        // Fragments are matched by identity of the info object, so adding the same info again
        // returns its existing controller and ignores params. A null info makes both checks fail,
        // and null is returned.
        final RecorderBelveZaCtrl ctrl = findFragment(info);
        if (info != null && ctrl == null) {
            final RecorderBelveZaCtrl.Parameters p = params == null ?
                    new RecorderBelveZaCtrl.Parameters() : params;

            BelveZaTimelineBuilder builder = new BelveZaTimelineBuilder();

            final RecorderBelveZa fragment = new RecorderBelveZa(
                    (BelveZaInfoImpl) info);
            fragment.setParameters(p);
            // The fragment is left unstarted so that its first visible draw decides its time
            // offset.
            fragment.started = false;

            // The track is prepared and the fragment is seeked to 0 before it joins the list that
            // draw walks.
            builder.prepareTrack(context, fragment, false, null);
            fragment.seekTo(0.0f);
            fragments.add(fragment);
            return fragment;
        }
        return ctrl;
    }

    /**
     * Removes and releases only the first fragment whose info is this same object. Unlike clear,
     * it requests no render, and it returns false when nothing matched.
     */
    public synchronized boolean remove(BelveZaInfo info) {
        boolean result = false;
        for (int i = 0; i < fragments.size(); ++i) {
            RecorderBelveZa fragment = fragments.get(i);
            if (fragment.info == info) {
                fragments.remove(fragment);
                fragment.release();
                result = true;
                break;
            }
        }
        return result;
    }

    public synchronized boolean clear() {
        for (RecorderBelveZa fragment : fragments) {
            fragment.release();
        }

        fragments.clear();

        previewUtil.requestRender();

        return true;
    }

    public synchronized boolean hasFragments() {
        return fragments.size() > 0;
    }


    private synchronized RecorderBelveZaCtrl findFragment(BelveZaInfo info) {
        if (info == null)
            return null;
        for (int i = 0; i < fragments.size(); ++i) {
            RecorderBelveZa fragment = fragments.get(i);
            if (fragment.info == info) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * timeMills is in milliseconds and becomes seconds, so 2500 gives 2.5. While timeDriver is
     * set, the argument is ignored and the last stored effect time is drawn again.
     */
    public synchronized void draw(Canvas canvas, long timeMills) {
        if (!timeDriver) {
            mAEEffectTime = timeMills;
        }
        drawFragments(canvas, mAEEffectTime / 1000.0f);
    }

    public void reset() {
        mAEEffectTime = 0;
        timeDriver = false;

        for (RecorderBelveZa fragment : fragments) {
            fragment.started = false;
        }
    }


    private final String TAG = "RecorderCore(CDF)";
    private long mAEEffectTime;
    private boolean timeDriver;

    private void drawFragments(Canvas canvas, double time) {
        canvas.getClipBounds(clipBounds);

        for (RecorderBelveZa fragment : fragments) {
            if (!fragment.isVisibility()) {
                continue;
            }

            // On its first visible pass, a fragment takes the current time as its offset, unless
            // recording is on; then it keeps its existing offset, which setEffectFlags with reset
            // sets to 0. Example: with offset 10.0, start 1, end 3 and no repeat, it is drawn only
            // for times 11 up to 13, with local time 0 to 2.
            if (!fragment.started) {
                fragment.started = true;
                if (!RecorderManager.getInstance().isRecording())
                    fragment.timeOffset = time;
            }
            // each fragment is timed from its own offset
            double fragmentTime = time - fragment.timeOffset;

            if (fragmentTime < fragment.getStartTime()) {
                continue;
            }
            // Once past the end, only repeating fragments are still drawn, and they keep receiving
            // the growing local time.
            if (fragmentTime >= fragment.getEndTime() && !fragment.isRepeat()) {
                continue;
            }

            fragmentTime -= fragment.getStartTime();
            drawFragment(canvas, fragment, fragmentTime);
        }
    }


    /**
     * Each fragment draws into its own layer, saved with the opaque white antialiased paint and
     * bounded by the clip that drawFragments read. restoreToCount undoes whatever prepare and draw
     * changed on the canvas before the next fragment is drawn.
     */
    private void drawFragment(Canvas canvas, BelveZa fragment, double time) {
        int id = canvas.saveLayer(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom,
                paint);
        AEFragmentRenderer.prepare(canvas, fragment);
        fragment.draw(canvas, (float) time);
        canvas.restoreToCount(id);
    }


    /**
     * Turning timeDriver on freezes the effect time that draw uses. With reset, the time becomes
     * the recorder's record time and every offset returns to 0, so a record time of 4200 ms draws
     * at 4.2 s, and a fragment starting at 1 s gets local time 3.2.
     */
    @Override
    public void setEffectFlags(boolean timeDriver, boolean reset) {
        this.timeDriver = timeDriver;
        if (reset) {
            mAEEffectTime = RecorderManager.getInstance().getRecordTimeMs();

            for (RecorderBelveZa fragment : fragments) {
                fragment.timeOffset = 0;
            }
        }
    }
}
