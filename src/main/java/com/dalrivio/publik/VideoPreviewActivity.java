package com.dalrivio.publik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.base.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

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

    public static void gotoPlay(Context context, ArrayList list) {
        context.startActivity(new Intent(context, VideoPreviewActivity.class).putStringArrayListExtra(PATH_LIST, list));
    }

    private VirtualVideoView mPlayer;
    private final VirtualVideo mVirtualVideo = new VirtualVideo();
    private ImageView mBtnPlay;
    private SeekBar mSeekBar;
    private TextView mTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = findViewById(R.id.preview_player);
        mBtnPlay = findViewById(R.id.preview_play);
        mSeekBar = findViewById(R.id.preview_seek);
        mTime = findViewById(R.id.preview_time);
        findViewById(R.id.preview_back).setOnClickListener(v -> finish());
        mBtnPlay.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            updatePlay();
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mPlayer.seekTo(progress / 1000f);
                    updateTime(progress / 1000f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                mSeekBar.setMax(Math.round(mPlayer.getDuration() * 1000));
                updateTime(0);
                mPlayer.start();
                updatePlay();
            }

            @Override
            public void onGetCurrentPosition(float seconds) {
                mSeekBar.setProgress(Math.round(seconds * 1000));
                updateTime(seconds);
            }

            @Override
            public void onPlayerCompletion() {
                updatePlay();
            }
        });
        int rotate = getIntent().getIntExtra(ROTATE, -1);
        try {
            for (String path : getIntent().getStringArrayListExtra(PATH_LIST)) {
                MediaObject media = new MediaObject(this, path);
                if (rotate >= 0) {
                    media.setAngle(rotate);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(media);
                mVirtualVideo.addScene(scene);
            }
            mVirtualVideo.build(mPlayer);
        } catch (InvalidArgumentException | InvalidStateException e) {
            onToast(getString(R.string.preview_failed));
            finish();
        }
    }

    private void updatePlay() {
        mBtnPlay.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void updateTime(float seconds) {
        mTime.setText(String.format(Locale.US, "%.1f / %.1f s", seconds, mPlayer.getDuration()));
    }

    @Override
    protected void onDestroy() {
        mPlayer.stop();
        mVirtualVideo.release();
        super.onDestroy();
    }
}
