/*
 * Builds a scene from the selected template and the user's picked media, then exports it either at
 * once or after the host answers through a local broadcast. useTemplate calls build, which
 * registers the template's AE project under MV_ID and wraps the loaded info in a track. export
 * then hands the scene and the template's music to ExportHandler. With a custom export guide, a
 * single pending receiver waits for SdkEntry.MSG_EXPORT, and a new call replaces any earlier one,
 * so only the latest scene is exported.
 */
package com.pelvovik.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.CoreHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.internal.BelveZaInfoImpl;
import com.alvaza.models.internal.BelveZaTrack;
import com.pelvovik.R;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belveza.BelveZaTimelineBuilder;
import public_.MVProject;

/**
 * 使用AE模板: the template's animation with the picked media in its slots (the engine's AE track)
 * and its music, exported through the host's template export prompt; the video ends the activity
 * (ExportHandler.gotoNext).
 */
public class TemplateEntry {
    /**
     * Fixed id under which build registers the template's project with CoreHelper and then loads
     * it; each build overwrites the registration under this id.
     */
    private static final int MV_ID = 1;
    /**
     * The receiver of the one export waiting for the host's answer; null when none waits.
     */
    private static BroadcastReceiver sPendingExport;

    public static void useTemplate(Activity activity, int requestCode) {
        TemplateInfo template = TemplateManager.getInstance().getTemplateInfo();
        Scene video = build(activity, template);
        if (video == null) {
            Utils.autoToastNormal(activity, R.string.vecamera_error_parsing);
            return;
        }
        ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
        // Without a custom guide the export starts at once, with the configured watermark setting.
        if (!config.isUseCustomExportGuide()) {
            export(activity, video, config.isWatermark());
            return;
        }
        // A receiver left from an earlier call is unregistered so that one answer cannot export
        // two scenes.
        if (sPendingExport != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(sPendingExport);
        }
        sPendingExport = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistered on the first answer, so each receiver exports at most once; the
                // field is cleared only if no newer call has replaced it.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                if (sPendingExport == this) {
                    sPendingExport = null;
                }
                // The host may answer after the activity has gone, and then nothing is exported.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The watermark is added only when both the host's extra (true when absent) and
                // the configuration allow it: host false with config true gives no watermark.
                export(activity, video, intent.getBooleanExtra(SdkEntry.MSG_EXPORT_WATERMARK, true) && config.isWatermark());
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(sPendingExport, new IntentFilter(SdkEntry.MSG_EXPORT));
        // Registration comes before the click so that an answer sent at once from the callback is
        // still received; with no callback, SdkEntryHandler continues the export directly.
        SdkEntryHandler.getInstance().onExportTemplateClick(activity);
    }

    /** The scene of the template track over the picked media; null when it cannot be made. */
    private static Scene build(Context context, TemplateInfo template) {
        if (template == null || template.getConfig() == null) {
            return null;
        }
        JSONObject config = template.getConfig();
        File folder = new File(template.getFolder());
        List<String> images = new ArrayList<>();
        // listFiles gives null when the images folder is missing, and the project then gets an
        // empty list; the order is whatever listFiles returns.
        File[] files = new File(folder, "images").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            images.add(files[i].getPath());
        }
        // The AE path is the config's "ae" entry under the template folder; fps defaults to 30.
        CoreHelper.registerMV(MV_ID, new MVProject(new File(folder, config.optString("ae")).getPath(),
                config.optInt("fps", 30), images));
        Scene media = VirtualVideo.createScene();
        // Slots without a media object are skipped, so the scene holds only the filled slots, in
        // list order.
        for (ReplaceMedia slot : TemplateManager.getInstance().getMediaList()) {
            if (slot.getMediaObject() != null) {
                media.addMedia(slot.getMediaObject());
            }
        }
        BelveZaInfoImpl[] loaded = new BelveZaInfoImpl[1];
        BelveZaTimelineBuilder builder = new BelveZaTimelineBuilder();
        // The callback stores the loaded info in a one-element array; the check below sees only a
        // result given before loadBelveZa returns.
        builder.loadBelveZa(context, MV_ID, java.util.Collections.singletonList(media), data -> loaded[0] = data);
        if (loaded[0] == null) {
            return null;
        }
        loaded[0].setUseAllScene(true);
        BelveZaTrack track = new BelveZaTrack(loaded[0]);
        builder.prepareTrack(context, track, false, null);
        Scene scene = VirtualVideo.createScene().addBelveZa(track);
        // The display aspect comes from the loaded size, e.g. 720x1280 gives 0.5625; export reuses
        // it as the preview ratio.
        scene.setDisAspectRatio(loaded[0].getWidth() / (float) loaded[0].getHeight());
        return scene;
    }

    /** The template's scene and music. */
    private static void export(Activity activity, Scene scene, boolean withWatermark) {
        TemplateInfo template = TemplateManager.getInstance().getTemplateInfo();
        // Music is optional; its name is resolved against the template folder in addData.
        String music = template.getConfig().optString("music", null);
        ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setVideoEncodingBitRate(config.getVideoBitRateBps());
        videoConfig.setVideoFrameRate(config.getVideoFrameRate());
        new ExportHandler(activity, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String outPath) {
                ExportHandler.gotoNext(activity, outPath);
            }

            @Override
            public void onCancel() {
                Utils.autoToastNormal(activity, R.string.export_canceled);
            }

            @Override
            public void addData(VirtualVideo video) {
                video.addScene(scene);
                video.setPreviewAspectRatio(scene.getDisAspectRatio());
                // A music file the engine rejects is logged, and the video is exported without
                // music.
                if (music != null) {
                    try {
                        video.addMusic(VirtualVideo.createMusic(new File(template.getFolder(), music).getPath()));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).onExport(withWatermark, videoConfig, false, 0);
    }
}
