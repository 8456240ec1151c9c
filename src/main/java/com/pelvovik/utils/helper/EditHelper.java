/*
 * Static helpers for the SDK's VirtualVideo timeline. createFreezePath renders one frame of a
 * scene to a temporary JPEG, and createMediaFreeze wraps such a file as a still MediaObject; both
 * return null on failure. replacePipMedia reinserts a picture-in-picture item relative to the
 * layer after it. updateEffectOnPip points the effects tied to a pip at new media.
 */
package com.pelvovik.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class EditHelper {
    /**
     * @param ratio  视频比例
     * @param scene  获取的场景
     * @param time   获取的时间
     * @return 冻帧的路径
     */
    public static String createFreezePath(Context context, float ratio, Scene scene, float time) {
        // Size example with a 720 minimum side: ratio 1.78 gives w 1280 and h 720; ratio 0.5625
        // keeps w at 720 and gives h 1280; ratio 1 gives 720 by 720. The shorter side stays at the
        // minimum.
        int snapSize = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        int w = snapSize;
        int h = snapSize;
        if (ratio > 1) {
            w = (int) (snapSize * ratio);
        }
        h = (int) (w / ratio);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        String srcPath = null;
        // The scene is rendered through a throwaway VirtualVideo; if the snapshot fails, srcPath
        // stays null and no file is written.
        if (virtualVideo.getSnapshot(context, time, bitmap, true)) {
            srcPath = PathUtils.getTempFileNameForSdcard("freeze", "jpg");

            BitmapUtils.saveBitmapToFile(bitmap, srcPath);
        }
        // The bitmap is recycled after saving in either case; only the file path leaves the
        // method.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return srcPath;
    }

    public static void replacePipMedia(EditDataHandler editHandler, CollageInfo oldpip, VirtualVideo virtualVideo) {
        PipSortList sortList = editHandler.getPipSortList();
        // The pip after oldpip in sort order becomes the anchor. In a list of 3, index 1 gives the
        // item at 2, while a last item or one not in the list (-1) gives null.
        int index = sortList.indexOf(oldpip);
        IPip below = null;
        if (index >= 0 && index < sortList.size() - 1) {
            below = editHandler.getPipSortList().get(++index);
        }
        DataManager.upInsertCollage(virtualVideo, oldpip, below);
    }

    public static void updateEffectOnPip(ArrayList<ExtEffectInfo> effectInfoList, MediaObject selectMedia, CollageInfo updatePip, VirtualVideo virtualVideo) {
        if (effectInfoList != null && effectInfoList.size() > 0) {
            int id = updatePip.getId();
            List<ExtEffectInfo> extEffectInfos = new ArrayList<>();
            for (ExtEffectInfo effectInfo : effectInfoList) {
                MediaObject pipMediaobject = effectInfo.getPIPMediaobject();
                if (pipMediaobject != null) {
                    // Tags must be EffectsTag or null. A tagged effect matches on the tag's pipId,
                    // an untagged one on its pip media's id.
                    EffectsTag tag = (EffectsTag) effectInfo.getTag();
                    if (tag == null) {
                        if (pipMediaobject.getId() == id) {
                            effectInfo.setPIPMediaobject(selectMedia);
                            extEffectInfos.add(effectInfo);
                        }
                    } else {
                        if (tag.getPipId() == updatePip.getId()) {
                            effectInfo.setPIPMediaobject(selectMedia);
                            extEffectInfos.add(effectInfo);
                        }
                    }
                }
            }
            // Matches are collected first and pushed to virtualVideo afterwards, each with
            // selectMedia already set.
            if (extEffectInfos.size() > 0) {
                for (ExtEffectInfo extEffectInfo : extEffectInfos) {
                    virtualVideo.updatePip(extEffectInfo);
                }
            }
        }
    }

    public static MediaObject createMediaFreeze(String freezePath) {
        MediaObject freezeMVMediaObject = null;
        try {
            freezeMVMediaObject = new MediaObject(freezePath);
            // 图片展示3s
            freezeMVMediaObject.setIntrinsicDuration(3);
            freezeMVMediaObject.setClearImageDefaultAnimation(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return freezeMVMediaObject;
    }
}
