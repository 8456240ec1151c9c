package com.pelvovik.listener;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.PermissionInfo;

import java.util.ArrayList;

/**
 * 编辑页: what the edit panels ask of the player and its data (times in ms).
 */
public interface VideoListener {
    void onSeekTo(int progress, boolean isPauseSeek);

    int getCurrentPosition();

    boolean isPlaying();

    void onVideoPause();

    int getDuration();

    EditDataHandler getParamHandler();

    void checkPermission(ArrayList<PermissionInfo> list, boolean keep);
}
