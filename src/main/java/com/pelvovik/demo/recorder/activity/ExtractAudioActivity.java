/*
 * Previews a picked video and, on confirmation, extracts its audio track and returns the resulting
 * file's path as the activity result. The input path arrives under "album_result", and the result
 * uses the same key. loadVideo builds a one-scene VirtualVideo into the view, and the player
 * starts itself once prepared. extractAudio probes the file with mono 16 kHz settings and runs
 * ExtractAudioHelper only if an audio track is found.
 */
package com.pelvovik.demo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.text.helper.ExtractAudioHelper;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

public class ExtractAudioActivity extends BaseActivity {

    private VirtualVideoView mVirtualVideoView;

    private VirtualVideo mVirtualVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);
        String path = getIntent().getStringExtra("album_result");
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        $(R.id.iv_left).setOnClickListener(v -> {
            finish();
        });
        mVirtualVideoView = $(R.id.vvp_video);

        loadVideo(path);
        mVirtualVideoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                mVirtualVideoView.start();
            }

            @Override
            public void onGetCurrentPosition(float v) {
            }

            @Override
            public void onPlayerCompletion() {
            }
        });
        $(R.id.tv_sure).setOnClickListener((v -> {
            extractAudio(ExtractAudioActivity.this, path);
        }));
    }

    /**
     * Reuses the same VirtualVideo on repeat calls, resetting it and the view before adding the
     * single scene and building into the view.
     */
    public void loadVideo(String path) {
        if (mVirtualVideo == null)
            mVirtualVideo = new VirtualVideo();
        mVirtualVideoView.reset();
        mVirtualVideo.reset();
        mVirtualVideoView.setBackgroundColor(Color.BLACK);

        try {
            // 初始化scene
            Scene scene = VirtualVideo.createScene();
            MediaObject mediaObject = new MediaObject(path);
            scene.addMedia(mediaObject);
            mVirtualVideo.addScene(scene);
            // 显示
            mVirtualVideo.build(mVirtualVideoView);

        } catch (InvalidStateException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cleans up the view and releases the video; both are null-checked because onCreate may finish
     * before creating them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVirtualVideoView != null) {
            mVirtualVideoView.cleanUp();
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
        }
    }

    /**
     * The encoding parameters are set before getMediaInfo, and hasAudio is read only afterwards,
     * so the probe must come first.
     */
    private void extractAudio(Context context, String path) {
        //提取器
        {
            final VideoConfig config = new VideoConfig();
            int channelCount = 1;
            int sampleRate = 16000;
            // 比特率
            int audioBitrate = 16000 * 8;
            config.setAudioEncodingParameters(channelCount, sampleRate, audioBitrate);
            VirtualVideo.getMediaInfo(path, config);
            if (config.hasAudio()) {
                new ExtractAudioHelper(context, new ExtractAudioHelper.Callback() {
                    @Override
                    public void failed(String error) {

                    }

                    @Override
                    public void onSuccess(String path) {
                        // Returns the extracted file under the same key the input path arrived
                        // with.
                        Intent intent = new Intent();
                        intent.putExtra("album_result", path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).extract(path);
            } else {
                // Shows a toast when the video has no audio track; the screen stays open.
                onToast("该视频没有声音");
            }
        }

    }
}
