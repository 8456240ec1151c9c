/*
 * Declares the callbacks and accessors that a background video preview calls on its editing host.
 * These cover selection, refresh and transition notices, effect, freeze and speed changes, and
 * preview ranges. They also give access to the scene and collage lists, the VirtualVideoView, the
 * VirtualVideo, the container and the graffiti view.
 */
package com.pelvovik.listener;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Background video preview
 */
public interface VideoHandlerListener extends VideoListener {

    void onVideoStart();

    /**
     * Select data change
     */
    void onSelectData(int pos);


    /**
     * Refresh
     */
    void onRefresh(boolean isAdd);


    /***
     * When adjusting transitions
     */
    void onTransition(ArrayList<Transition> transitions);

    /**
     * Edit data update
     */
    void onEditSelectData(int pos);

    /**
     * Gets the effect, a string value and an end flag, and returns a boolean result.
     */
    boolean onFreeze(EffectInfo effect, String value, boolean isEnd);


    /**
     * Reports an effect together with a result string and a progress value.
     */
    void onEffect(ExtEffectInfo effect, String result, int progress);

    List<Scene> getSceneList();

    /**
     * Click on the video view
     */
    boolean onClickVideo(float x, float y);


    List<CollageInfo> getCollageList();

    VirtualVideoView getEditor();

    VirtualVideo getEditorVideo();

    /**
     * Specify preview
     */
    void onPreview(int pos, int start, int end);


    /**
     * Reports a boolean state to the preview.
     */
    boolean isBind();

    /**
     * Whether media can be added at the given index
     */
    boolean isCanAdd(int changeIndex);

    void onOriginalMixFactor();

    /**
     * Color picker mode toggled
     */
    void onPickupColor(boolean isOpen);

    void updateName(int pos, String name);

    /**
     * The add flag and the array of selected positions describe which speed change to apply.
     */
    void onSpeed(boolean add, int[] selectPos);

    /**
     * Update the preview interface size
     */
    void setAsp(float aspect);

    void enabledHsvTime(boolean isOpen);

    ImageView getGraffitiView();

    /**
     * Notification theme change
     */
    void changeTheme();

    void onSure(boolean isSelect);

    int getTransitionIndex();

    /**
     * Returns the current index as an int; getCurrentScene returns a Scene.
     */
    int getCurrentIndex();

    Scene getCurrentScene();

    int getSceneNum();

    FrameLayout getContainer();

    void addMedia(String path);

    boolean isNoPreview();

    void freshDataGroup();

    /**
     * Each listener registered here is removed again with unregisterPositionListener.
     */
    void registerPositionListener(PreviewPositionListener listener);
    void unregisterPositionListener(PreviewPositionListener listener);

    /**
     * Returns an int array from the host.
     */
    int[] getIndexTime();
}
