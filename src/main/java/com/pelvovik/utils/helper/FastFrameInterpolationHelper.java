/*
 * Swaps a clip between its source video and a frame-interpolated render while keeping its place
 * and edits on the timeline. export renders the interpolation into a temporary mp4 behind a
 * progress dialog and reports the path through Callback. copy then builds a MediaObject on that
 * path, taking over the source's display rect, clip rect, copied attributes and timeline range. It
 * also stores the source's path, speed, curve and trim as a SrcMedia in the VideoOb. restore reads
 * that SrcMedia back to rebuild the original clip, so it needs a clip produced by copy. Both
 * reapply the VideoOb's animations and attach the VideoOb as the new media's tag.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.ExportUtils;

import java.util.List;

public class FastFrameInterpolationHelper {
    private static final String TAG = "InterpolationHelper";
    /**
     * 拷贝一份mediaObject方便专门处理插帧
     * @param sourceMediaObj
     */
    public static MediaObject copy(Context mContext, MediaObject sourceMediaObj,String path){
        MediaObject interpolated = null;
        VideoOb videoOb = VideoObHelper.initVideoOb(sourceMediaObj);
        try {
            //path是插帧的结果
            interpolated = new MediaObject(mContext, path);
            interpolated.setShowRectF(sourceMediaObj.getShowRectF());
            interpolated.setClipRect(sourceMediaObj.getClipRect());
            CopyHelper.copy(interpolated,sourceMediaObj);
            // Snapshot of the source's playback settings, taken before the interpolated media
            // replaces it; restore reads these fields back.
            SrcMedia srcMedia = new SrcMedia(sourceMediaObj.getMediaPath(),
                    sourceMediaObj.getSpeed(), sourceMediaObj.getSpeedHoldPitch(),
                    sourceMediaObj.getSpeedCurvePoints(),
                    sourceMediaObj.getTrimStart(),
                    sourceMediaObj.getTrimEnd());
            srcMedia.setTrimInfo(videoOb);
            videoOb.setSrcMedia(srcMedia);
            videoOb.resetTrim(interpolated);
            // The timeline slot is carried over from the source so the replacement occupies the
            // same span on the track.
            interpolated.setTimelineRange(sourceMediaObj.getTimelineFrom(),
                    sourceMediaObj.getTimelineTo());

            videoOb.setVideoObjectPack(null);

            AnimInfo groupAnimInfo = videoOb.getGroupAnimInfo();
            // A group animation replaces the in and out ones and goes alone into slot 1. Otherwise
            // the in animation goes into slot 1 and the out animation into slot 2, each only if
            // present; restore repeats the same rule.
            if (groupAnimInfo != null) {
                interpolated.setAnimation_2(1
                        , groupAnimInfo.getAnimId(), groupAnimInfo.getAnimDuration());
            } else {
                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null) {
                    interpolated.setAnimation_2(1
                            , inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                }

                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null) {
                    interpolated.setAnimation_2(2
                            , outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
                }
            }
            interpolated.setTag(videoOb);
        } catch (InvalidArgumentException e) {
            // On an invalid path the stack trace is printed and null is returned.
            e.printStackTrace();
            interpolated = null;
        }
        return interpolated;
    }

    /**
     * 恢复
     */
    public static MediaObject restore(Context mContext, MediaObject sourceMediaObj){
        MediaObject restored = null;
        VideoOb videoOb = VideoObHelper.initVideoOb(sourceMediaObj);
        // originSrcMedia is held in a local before SrcMedia is cleared on the VideoOb, so the
        // speed and trim below still come from the values copy saved.
        SrcMedia originSrcMedia = videoOb.getSrcMedia();
        try {
            // Rebuilt from the saved source path rather than from the interpolated file behind
            // sourceMediaObj.
            restored = new MediaObject(mContext,originSrcMedia.getSrc());
            restored.setShowRectF(sourceMediaObj.getShowRectF());
            restored.setClipRect(sourceMediaObj.getClipRect());
            CopyHelper.copy(restored,sourceMediaObj);

            videoOb.setSrcMedia(null);
            videoOb.resetTrim(originSrcMedia);
            restored.setSpeed(originSrcMedia.getSpeed(),originSrcMedia.isSpeedHoldPitch());
            restored.setSpeed(originSrcMedia.getCurvePoints());
            // Trim returns to the original source range, while the timeline range stays that of
            // the current clip.
            restored.setTimeRange(originSrcMedia.getTrimStart(),originSrcMedia.getTrimEnd());
            restored.setTimelineRange(sourceMediaObj.getTimelineFrom(),sourceMediaObj.getTimelineTo());

            AnimInfo groupAnimInfo = videoOb.getGroupAnimInfo();
            if(groupAnimInfo != null){
                restored.setAnimation_2(1
                        ,groupAnimInfo.getAnimId(),groupAnimInfo.getAnimDuration());
            }else {
                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if(inAnimInfo != null){
                    restored.setAnimation_2(1
                            ,inAnimInfo.getAnimId(),inAnimInfo.getAnimDuration());
                }

                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if(outAnimInfo != null){
                    restored.setAnimation_2(2
                            ,outAnimInfo.getAnimId(),outAnimInfo.getAnimDuration());
                }
            }

            restored.setTag(videoOb);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            restored = null;
        }
        return restored;
    }

    public void export(Activity mActivity, MediaObject mediaObject, Callback callback) {
        // Output goes to a fresh temp mp4, whose path is handed to the callback on success.
        String path = PathUtils.getTempFileNameForSdcard("VIDEO", "mp4");
        try {
            MediaObject trimmedMedia = new MediaObject(mActivity.getApplicationContext(),
                    mediaObject.getMediaPath());
            trimmedMedia.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            List<SpeedCurvePoint> points = mediaObject.getSpeedCurvePoints();
            // A non-empty speed curve takes precedence over the constant speed.
            if (points.size() > 0) {
                trimmedMedia.setSpeed(points);
            } else {
                trimmedMedia.setSpeed(mediaObject.getSpeed());
            }
            Log.e(TAG, "export: "+trimmedMedia );
            long currentTimeMillis = System.currentTimeMillis();
            // Callback is invoked only from onExportEnd. If the MediaObject above throws, the
            // export never starts and no result is delivered.
            ExportUtils.fastFrameInterpolation(mActivity,mediaObject, path, new ExportListener() {

                private LoadingDialog mLoadingDialog;
                // Set by the dialog's cancel listener and read by onExporting, whose false return
                // asks the export to stop.
                private boolean cancelSave = false;

                @Override
                public void onExportStart() {
                    // 导出开始
                    if (mLoadingDialog == null) {
                        // Built once per listener and not dismissable by back or outside touches;
                        // only its cancel action closes it early.
                        mLoadingDialog = new LoadingDialog.Builder(mActivity)

                                .setCancelable(false).setCanceledOnTouchOutside(false)
                                .setListener(() -> {
                                    // 点击取消关闭加载框
                                    Utils.autoToastNormal(
                                            mActivity,
                                            R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                                    if (mLoadingDialog != null) {
                                        mLoadingDialog.dismiss();
                                    }
                                    cancelSave = true;
                                }).create();
                    }
                    mLoadingDialog.show();
                    // 导出期间不让手机锁屏
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public boolean onExporting(int instantTimestamp, int totalTimeMS) {
                    LogUtil.i(TAG, "onExporting: " + instantTimestamp + "/" + totalTimeMS);
                    if (mLoadingDialog != null) {
                        // Progress shown as a percentage: 1500 of 6000 ms reads 25.0%.
                        mLoadingDialog.setProgress(mActivity.getString(R.string.vemultitrack_fast_frame_interpolation_msg)+"\n" + instantTimestamp * 100f / totalTimeMS + "%");
                    }
                    return !cancelSave;
                }

                @Override
                public void onExportEnd(int resultCode, int extraCode, String outputPath) {
                    Log.e(TAG, "onExportEnd: "+resultCode+" "+extraCode+" "+outputPath+" mediaObject:"+mediaObject.getDuration()+"<>"+VirtualVideo.getMediaInfo(path,null)+ " "+(System.currentTimeMillis()-currentTimeMillis));
                    // 导出结束关闭加载框
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                    // The keep-screen-on flag added in onExportStart is cleared whatever the
                    // result.
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Any result code at or above RESULT_SUCCESS counts as success and passes the
                    // temp path; otherwise null is passed.
                    if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                        callback.result(path);
                    } else {
                        callback.result(null);
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    public interface Callback{
        void result(String path);
    }

}
