package com.pelvovik.manager;

import android.content.Context;

import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.pelvovik.model.TransitionInfo;

import java.io.File;

/**
 * 转场管理: makes the engine transition of an unzipped transition resource; one whose folder or
 * config cannot be read is in error.
 */
public class TransitionManager {
    private static final TransitionManager INSTANCE = new TransitionManager();

    public static TransitionManager getInstance() {
        return INSTANCE;
    }

    public Transition fixTransition(Context context, TransitionInfo info, String id) {
        Transition transition = new Transition(TransitionType.TRANSITION_GLSL, info.getPath());
        boolean ok = info.getPath() != null && new File(info.getPath(), "config.json").isFile() && info.setJson();
        transition.setError(!ok);
        if (info.getDuration() > 0) {
            transition.setDuration(info.getDuration());
        }
        return transition;
    }
}
