/*
 * Lets the user place a rectangle over the video preview, run motion tracking on it, and store the
 * result in an ITracker. Each time the fragment is created or shown again, initTrack adds a fresh
 * TrackView to the host's container and places its core rect from a rect normalized to the
 * container size. Pressing start pauses playback, copies the scenes and collages into a separate
 * VirtualVideo and passes them to TrackProcessHelper. When tracking ends, the per-frame results
 * become key frames on the UI thread, the rect is saved and the fragment closes. The host context
 * must implement both listener interfaces, and setTracker must be called before the buttons are
 * used, because their handlers read mTracker without a null check.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.track.TrackProcessHelper;
import com.pelvovik.fragment.track.TrackingProcessing;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.TrackToast;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.dialog.AlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.List;

public class TrackFragment extends BaseFragment {

    private ITrackerListener mITrackerListener;
    private VideoHandlerListener mListener;
    private TextView mTvRest, tvStart;
    private TrackView mTrackView;
    private FrameLayout mFrameLayout;
    /**
     * Normalized core rect saved when the fragment is hidden; it is applied and cleared when the
     * fragment is shown again.
     */
    private RectF mLastRectF;
    private ITracker mTracker;
    private TrackingProcessing mTrackingProcessing;
    private boolean isPad = false;

    /**
     * Baseline for the reset button: reset asks for confirmation only when the current core rect
     * differs from this, unless tracking results exist.
     */
    private RectF nLastCoreRect = null;


    /**
     * Overwritten in initTrack with the container's size and used to scale between 0..1 rects and
     * pixels: with a width of 720, a left edge of 0.25 becomes 180 px.
     */
    private int cameraWidth = 720, cameraHeight = 1280;
    private SeekBar sb_bar;
    private TrackToast mTrackToast;

    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    public void setTracker(ITracker tracker) {
        this.mTracker = tracker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG = "TrackFragment";
        // Both casts throw ClassCastException if the host activity lacks either interface.
        mListener = (VideoHandlerListener) context;
        mITrackerListener = (ITrackerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The assignment inside the condition records the pad flag and selects the layout in one
        // step.
        if (isPad = SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_pad_edit_track, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_track, container, false);
        }
        ((TextView) $(R.id.tvTitle)).setText(getResources().getString(R.string.vemultitrack_tracking));
        sb_bar = $(R.id.sb_bar);

        initView();
        initTrack();

        return mRoot;
    }

    private void initTrack() {
        mTrackingProcessing = new TrackingProcessing();
        // onHiddenChanged sets mFrameLayout to null, so when the fragment is shown again the
        // container is fetched here afresh.
        if (mFrameLayout == null) {
            mFrameLayout = mListener.getContainer();
        }
        // The size is read at this moment, so a container that has not been laid out yet gives 0
        // for both values.
        int w = mFrameLayout.getWidth();
        int h = mFrameLayout.getHeight();
        cameraWidth = w;
        cameraHeight = h;
        mTrackView = new TrackView(mContext);
        mTrackView.setViewSize(w, h);
        nLastCoreRect = null;
        // The tracker's rect is normalized, and it is copied so later changes here do not alter
        // the tracker's own rect.
        if (mTracker != null) {
            nLastCoreRect = new RectF(mTracker.getTrackRectF());
        }
        if (nLastCoreRect != null && !nLastCoreRect.isEmpty()) {
            setCoreRect(nLastCoreRect);
        } else {
            // No saved track area: center the core rect in the container
            mTrackView.updateCorePoint(w / 2, h / 2);
            nLastCoreRect = new RectF(mTrackView.getCoreRect());
        }
        mFrameLayout.addView(mTrackView);

        // While the track view owns touches the main drag is off; switch2DragView below gives
        // touch back to the drag view.
        mITrackerListener.onMainDragEnable(false);
        mTrackView.setCallback(new TrackView.Callback() {
            @Override
            public void onTouched() {
                mITrackerListener.onMainDragEnable(false);
            }

            @Override
            public RectF getEditDragViewRectF() {
                return mITrackerListener.getEditDragViewRectF();
            }

            @Override
            public void switch2DragView() {
                mITrackerListener.onMainDragEnable(true);
                mTrackView.unableTrackTouch(true);
            }
        });

        updateItemRectF();

        // The camera size and the view size passed here are the same container size.
        mTrackingProcessing.init(cameraWidth, cameraHeight, w, h);

    }


    private void setCoreRect(RectF rectF) {
        if (rectF != null) {
            // The cast truncates toward zero: (0.25, 0.25, 0.75, 0.75) at 720x1280 becomes (180,
            // 320, 540, 960).
            Rect rect = new Rect((int) (rectF.left * cameraWidth), (int) (rectF.top * cameraHeight),
                    (int) (rectF.right * cameraWidth), (int) (rectF.bottom * cameraHeight));
            mTrackView.updateCoreRect(rect);
        }
    }

    public void updateItemRectF() {
        if (mTrackView != null && mITrackerListener != null) {
            mTrackView.setBaseRect(mITrackerListener.getEditDragViewRectF());
        }
    }

    public TrackView getTackView() {
        return mTrackView;
    }

    public RectF getTrackViewRectF() {
        return mTrackView != null ? mTrackView.getCoreRect() : null;
    }

    private void resetTracker() {
        // Order matters: clear key frames, disable tracking, reset the view and clear the stored
        // rect, then refresh rendering and data, and finally rebase the baseline so a second reset
        // does nothing until the rect moves.
        resetKey();
        mTracker.setEnableTracking(false);
        mTrackView.reset();
        mTracker.setTrackRectF(null);
        freshTracker();
        mListener.freshDataGroup();
        nLastCoreRect = new RectF(mTrackView.getCoreRect());
    }

    /**
     * Two rects count as the same when their areas and left edges are close.
     */
    private boolean isSame(RectF rtf1, RectF rtf2) {
        if (rtf1 == null || rtf2 == null)
            return false;
        float p1 = rtf1.width() * rtf1.height();
        float p2 = rtf2.width() * rtf2.height();
        // Areas are in square pixels: 100x100 and 100x100.9 differ by 90 and count as the same;
        // left edges 5 and 14 differ by 9 and also pass.
        return ((Math.abs(p1 - p2) < 100) && (Math.abs(rtf1.left - rtf2.left) < 10));
    }

    private void initView() {
        mTvRest = $(R.id.btnApplyAll);
        mTvRest.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mTvRest.setCompoundDrawables(drawable, null, null, null);
        mTvRest.setText(getResources().getString(R.string.reset));
        tvStart = $(R.id.tvStart);
        $(R.id.btnSure).setOnClickListener(view -> {
            saveTrackRectF();
            onBackPressed();
        });

        mTvRest.setOnClickListener(view -> {
            // When tracking is off and the rect has not moved, the click does nothing.
            if (mTracker.isEnableTracking()
                    || !isSame(nLastCoreRect, mTrackView.getCoreRect())) {


                AlertDialog.showAlert(mContext, "",
                        mContext.getString(R.string.vemultitrack_dialog_reset_tracker), mContext.getString(R.string.sure))
                        .setPositiveButton((dialog, which) -> {
                            resetTracker();
                        });
            }


        });
        tvStart.setOnClickListener(view -> {
            // If results already exist, a confirmation toast appears first; its onSure runs
            // startTrack.
            if (mTracker.isEnableTracking()) {
                showTrackLoading();
            } else {
                startTrack();
            }
        });
    }

    /**
     * Builds a copy of the current scenes and picture-in-picture media for tracking.
     */
    private VirtualVideo loadMedia() {
        VirtualVideo virtualVideo;
        virtualVideo = new VirtualVideo();

        for (Scene scene : mListener.getSceneList()) {
            virtualVideo.addScene(scene.copy());
        }

        for (CollageInfo collageInfo : mListener.getCollageList()) {
            virtualVideo.addPIPMediaObject(
                    collageInfo.copy().getMediaObject());
        }


        // Multiplying by 1.0f forces float division: 1080x1920 gives 0.5625 rather than 0.
        virtualVideo.setPreviewAspectRatio(mListener.getEditor().getVideoWidth() * 1.0f /
                mListener.getEditor().getVideoHeight());
        return virtualVideo;
    }

    private void startTrack() {
        mListener.onVideoPause();
        // Tracking parameters are reset from the current pixel core rect before every run.
        mTrackingProcessing.reSetParam(mTrackView.getCoreRect());
        // The screen stays on while tracking runs; onTrackEnd clears the flag.
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        float startTime = Utils.ms2s(mListener.getCurrentPosition());
        TrackProcessHelper processHelper = new TrackProcessHelper(getActivity(), mTracker, list -> {
            onTrackEnd(list);
        }, mTrackingProcessing);


        VirtualVideo mEditorVideo = loadMedia();
        RectF dRectF = mITrackerListener.getEditDragViewRectF();
        // The last argument is the seek bar's fraction: progress 30 of max 100 gives 0.3.
        processHelper.startTrack(mEditorVideo, startTime, cameraWidth, cameraHeight, dRectF, sb_bar.getProgress() * 1.0f / sb_bar.getMax());
    }

    private void onTrackEnd(List<ITrackFrameParam> list) {
        // The helper's callback is not assumed to run on the UI thread, and window flags and views
        // are touched here, so the work is posted to it.
        getActivity().runOnUiThread(() -> {
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mListener.onVideoPause();

            // Old key frames are cleared first, so the new results replace the previous run
            // instead of merging with it.
            resetKey();
            mTracker.setEnableTracking(true);
            for (int i = 0, size = list.size(); i < size; i++) {
                ITrackFrameParam pf = list.get(i);
                mTracker.addFrameRect(pf.atTime, pf.baseRectF, pf.trackRectF, pf.dx, pf.dy);
            }
            saveTrackRectF();
            freshTracker();
            mListener.freshDataGroup();

            onBackPressed();

        });
    }

    private void saveTrackRectF() {
        if (mTrackView != null && mTracker != null) {
            RectF rectF = mTrackView.getCoreRect();
            // This is the inverse of setCoreRect: 180 px over a width of 720 is stored as 0.25, so
            // the stored rect does not depend on the container's pixel size.
            mTracker.setTrackRectF(new RectF(rectF.left / cameraWidth, rectF.top / cameraHeight, rectF.right / cameraWidth, rectF.bottom / cameraHeight));
        }
    }

    private void showTrackLoading() {
        // One toast is reused while it exists; both buttons dismiss it and set the field to null,
        // so the next call builds a new one.
        if (mTrackToast == null) {
            mTrackToast = new TrackToast.Builder(mContext)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(new TrackToast.OnLoadingListener() {
                        @Override
                        public void onCancel() {
                            mTrackToast.dismiss();
                            mTrackToast = null;
                        }

                        @Override
                        public void onSure() {
                            mTrackToast.dismiss();
                            mTrackToast = null;
                            startTrack();
                        }
                    })
                    .create();
        }
        // Guards against calling show twice on a toast that is already visible.
        if (!mTrackToast.isShowing())
            mTrackToast.show();
    }

    private void resetKey() {
        mTracker.clearAllKeyFrame();
    }


    private void freshTracker() {
        mListener.onVideoPause();
        // The tracker is refreshed against the editor's own video, not the copy built for
        // tracking, and the editor then redraws.
        mTracker.trackerRefresh(mListener.getEditorVideo());
        mListener.getEditor().refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the rect is saved in normalized form, the view is removed, main drag is
        // re-enabled, and the references are dropped so the next show rebuilds everything.
        if (hidden) {
            if (mTrackView != null) {
                RectF rectF = mTrackView.getCoreRect();
                mLastRectF = new RectF(rectF.left / cameraWidth, rectF.top / cameraHeight, rectF.right / cameraWidth, rectF.bottom / cameraHeight);
                mFrameLayout.removeView(mTrackView);
                mITrackerListener.onMainDragEnable(true);
                mFrameLayout = null;
                mTrackView = null;
            }
        } else {
            // initTrack places the rect from the tracker first; the rect saved on hide then
            // overrides it, so unsaved edits survive the hide.
            initTrack();
            if (mLastRectF != null) {
                setCoreRect(mLastRectF);
                mLastRectF = null;
            }
        }

    }

    @Override
    public int onBackPressed() {
        // The confirm button, the end of tracking and back navigation all close the fragment
        // through here.
        mListener.onSure(false);
        return -1;
    }


}
