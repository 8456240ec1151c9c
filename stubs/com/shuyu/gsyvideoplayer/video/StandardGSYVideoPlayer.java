// Stands in for GSYVideoPlayer's StandardGSYVideoPlayer: fetches the video (kept in the app's cache)
// and plays it through the engine's player (VirtualVideoView), as the one current player.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

public class StandardGSYVideoPlayer extends FrameLayout {
	private final VirtualVideoView view;
	private final VirtualVideo video = new VirtualVideo();
	private String url;
	private int playPosition = -1;
	private boolean built, wanted;

	public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = new VirtualVideoView(context);
		view.setBackgroundColor(Color.BLACK);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
			@Override
			public void onPlayerPrepared() {
				if (wanted) {
					view.start();
				}
			}

			@Override
			public void onPlayerCompletion() {
				// Replays from the start whenever the video ends, so the stub always loops, unlike
				// the library, which loops only when looping is enabled.
				view.seekTo(0);
				view.start();
			}
		});
	}

	/**
	 * The cache and title arguments are ignored: the file is always cached on first play and no
	 * title is shown, unlike the library.
	 */
	public boolean setUp(String url, boolean cache, String title) {
		if (url != null && !url.equals(this.url)) {
			this.url = url;
			built = false;
		}
		return true;
	}

	public void setPlayPosition(int position) {
		playPosition = position;
	}

	public int getPlayPosition() {
		return playPosition;
	}

	public boolean isInPlayingState() {
		return view.isPlaying();
	}

	/** Plays the video from its start (fetching it first). */
	public void startPlayLogic() {
		GSYVideoManager.instance().setCurrent(this);
		wanted = true;
		if (built) {
			view.seekTo(0);
			view.start();
			return;
		}
		File file = new File(new File(getContext().getCacheDir(), "gsy"), MD5.getMD5(url) + ".mp4");
		if (file.exists()) {
			build(file.getPath());
			return;
		}
		new DownLoadUtils(getContext(), 0, url, file.getPath()).DownFile(new IDownListener() {
			@Override
			public void onProgress(long taskID, int progress) {
			}

			@Override
			public void Finished(long taskID, String path) {
				build(path);
			}

			@Override
			public void onFailed(long taskID, int code) {
			}

			@Override
			public void Canceled(long taskID) {
			}
		});
	}

	private void build(String path) {
		try {
			video.reset();
			Scene scene = VirtualVideo.createScene();
			scene.addMedia(new MediaObject(path));
			video.addScene(scene);
			video.build(view);
			built = true;
		} catch (InvalidArgumentException | InvalidStateException e) {
			e.printStackTrace();
		}
	}

	public void onVideoPause() {
		wanted = false;
		view.pause();
	}

	public void onVideoResume() {
		wanted = true;
		if (built) {
			view.start();
		}
	}

	public void release() {
		wanted = false;
		view.stop();
		video.release();
		built = false;
	}
}
