package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.VideoObject;

import java.util.List;

/**
 * What pip media builds share: the background settings and the list of videos whose sound plays.
 */
public class MediaSettings extends BuildCallback {
    private final BackgroundConfig backgroundConfig;
    private final List<VideoObject> audibleVideos;

    public MediaSettings(BackgroundConfig backgroundConfig, List<VideoObject> audibleVideos) {
        this.backgroundConfig = backgroundConfig;
        this.audibleVideos = audibleVideos;
    }

    public BackgroundConfig getBackgroundConfig() {
        return backgroundConfig;
    }

    @Override
    public void onAudibleVideo(VideoObject video) {
        if (!audibleVideos.contains(video)) {
            audibleVideos.add(video);
        }
    }
}
