package com.pelvovik.handler.edit;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.alvaza.models.VideoConfig;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.ExportConfiguration;

/**
 * 导出设置 of an editor screen: the SDK's export size, rate and bit rate at the screen's aspect.
 */
public class EditExportHandler {
    private final VideoExportListener mListener;

    public EditExportHandler(VideoExportListener listener, FragmentManager manager, View root, boolean isPad) {
        mListener = listener;
    }

    public VideoConfig getConfig() {
        ExportConfiguration export = SdkEntry.getSdkService().getExportConfig();
        VideoConfig config = new VideoConfig();
        config.setAspectRatio(export.getVideoMinSide(), mListener.getPreviewAsp());
        config.setVideoEncodingBitRate(export.getVideoBitRateBps());
        config.setVideoFrameRate(export.getVideoFrameRate());
        return config;
    }

    /** No settings sheet stays open: the back press is not taken. */
    public int onBackPressed() {
        return 0;
    }
}
