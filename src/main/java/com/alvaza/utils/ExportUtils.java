package com.alvaza.utils;

import android.app.Activity;

import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * One-media exports.
 */
public class ExportUtils {
    /**
     * Exports the media alone (its trim range at its speed) to path, with frames made up between
     * the source's frames where it is slowed down.
     */
    public static void fastFrameInterpolation(Activity activity, MediaObject media, String path, ExportListener listener) {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media.copy());
        video.addScene(scene);
        video.export(activity, path, null, listener);
    }
}
