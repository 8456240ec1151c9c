/*
 * Plays one file or a list of files through the engine's preview view. Each path becomes a
 * MediaObject in its own scene, added in list order, and the video is built onto the player once
 * all scenes are in. The anonymous PreviewControls subclass wires up the play button, seek bar and
 * time text, and starts playback as soon as the player reports it is prepared. onDestroy stops the
 * player and then releases the engine's video.
 */
package com.dalrivio.publik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.base.BaseActivity;
import com.dalrivio.publik.ui.PreviewControls;

import java.util.ArrayList;

/**
 * 播放: plays one file (turned by the given angle; -1 keeps it) or a list of files one after the
 * other through the engine's preview, with play/pause and a seek bar.
 */
public class VideoPreviewActivity extends BaseActivity {
    private static final String PATH_LIST = "path_list";
    private static final String ROTATE = "rotate";

    public static void gotoPlay(Context context, String path, int rotate) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        context.startActivity(new Intent(context, VideoPreviewActivity.class)
                .putStringArrayListExtra(PATH_LIST, list).putExtra(ROTATE, rotate));
    }

    /**
     * No rotate extra is put here, so onCreate reads -1 and keeps each file's own angle.
     */
    public static void gotoPlay(Context context, ArrayList list) {
        context.startActivity(new Intent(context, VideoPreviewActivity.class).putStringArrayListExtra(PATH_LIST, list));
    }

    private VirtualVideoView mPlayer;
    private final VirtualVideo mVirtualVideo = new VirtualVideo();

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = findViewById(R.id.preview_player);
        findViewById(R.id.preview_back).setOnClickListener(v -> finish());
        // super.onPlayerPrepared runs first so the base controls finish their setup before
        // playback starts and the play button is refreshed.
        new PreviewControls(mPlayer, findViewById(R.id.preview_play), findViewById(R.id.preview_seek),
                findViewById(R.id.preview_time)) {
            @Override
            public void onPlayerPrepared() {
                super.onPlayerPrepared();
                mPlayer.start();
                updatePlay();
            }
        };
        // The default of -1 means no angle is forced, and any value from 0 up is applied to every
        // file.
        int rotate = getIntent().getIntExtra(ROTATE, -1);
        // If the engine rejects any file or the build fails, the screen shows a toast and closes,
        // with no partial playback.
        try {
            for (String path : getIntent().getStringArrayListExtra(PATH_LIST)) {
                MediaObject media = new MediaObject(this, path);
                if (rotate >= 0) {
                    media.setAngle(rotate);
                }
                // Each file gets its own scene, so files play one after the other in list order.
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(media);
                mVirtualVideo.addScene(scene);
            }
            // The build runs only after every scene has been added.
            mVirtualVideo.build(mPlayer);
        } catch (InvalidArgumentException | InvalidStateException e) {
            onToast(getString(R.string.preview_failed));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped before the video it plays from is released.
        mPlayer.stop();
        mVirtualVideo.release();
        super.onDestroy();
    }
}
