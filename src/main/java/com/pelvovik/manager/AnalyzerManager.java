/*
 * A process-wide singleton that copies each page media's mix factor from the VideoOb stored as its
 * tag, so a build uses the level kept in that record.
 */
package com.pelvovik.manager;

import android.content.Context;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.model.VideoOb;

import java.util.List;

/**
 * 素材处理 before a build: puts each page media's own record (VideoOb: its level) back on it.
 */
public class AnalyzerManager {
    private static final AnalyzerManager INSTANCE = new AnalyzerManager();
    private Context mContext;

    public static AnalyzerManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Holds the application context rather than the caller's, so no activity is retained.
        mContext = context.getApplicationContext();
    }

    public void extraMedia(List<Scene> scenes, boolean isExport) {
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                // Media with no tag, or a tag of another type, keep their current mix factor.
                if (media.getTag() instanceof VideoOb) {
                    media.setMixFactor(((VideoOb) media.getTag()).getMixFactor());
                }
            }
        }
    }

    public void release() {
        mContext = null;
    }
}
