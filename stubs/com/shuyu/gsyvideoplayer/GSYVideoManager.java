// Stands in for GSYVideoPlayer's GSYVideoManager (its players need native decoders that do not load
// on the JVM): keeps the one player that plays (StandardGSYVideoPlayer here) and controls it.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
	private static final GSYVideoManager INSTANCE = new GSYVideoManager();
	private StandardGSYVideoPlayer current;

	public static GSYVideoManager instance() {
		return INSTANCE;
	}

	/** The player that plays now (a new one stops the last). */
	public void setCurrent(StandardGSYVideoPlayer player) {
		if (current != null && current != player) {
			current.onVideoPause();
		}
		current = player;
	}

	public StandardGSYVideoPlayer getCurrent() {
		return current;
	}

	/** List position of the playing player, -1 when none. */
	public int getPlayPosition() {
		return current == null ? -1 : current.getPlayPosition();
	}

	public void start() {
		if (current != null) {
			current.onVideoResume();
		}
	}

	public void stop() {
		if (current != null) {
			current.onVideoPause();
		}
	}

	public static void onPause() {
		INSTANCE.stop();
	}

	public static void onResume() {
		INSTANCE.start();
	}

	public static void releaseAllVideos() {
		if (INSTANCE.current != null) {
			INSTANCE.current.release();
			INSTANCE.current = null;
		}
	}

	/** Leaves a full-screen player; the stand-in never goes full screen. */
	public static boolean backFromWindowFull(Context context) {
		return false;
	}
}
