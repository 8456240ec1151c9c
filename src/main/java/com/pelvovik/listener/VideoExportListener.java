package com.pelvovik.listener;

import com.alvaza.models.Scene;

import java.util.List;

/**
 * 导出的宿主: the editor screen whose video is exported (its player, length in ms, aspect, scenes).
 */
public interface VideoExportListener {
    void onVideoPause();

    int getDuration();

    float getPreviewAsp();

    List<Scene> getSceneList();
}
