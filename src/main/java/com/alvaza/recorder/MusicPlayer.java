/*
 * Plays a background Music track as a RecordMediaPlayer. applyMusic loads the track's path, mix
 * factor, looping and trim range, prepares synchronously and leaves the player paused. The
 * listeners registered in the constructor do nothing and report events as unhandled.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

final class MusicPlayer extends RecordMediaPlayer {

	boolean ready;
	private Music music;

	public MusicPlayer() {
		this.tag = "RecorderCore(Music)";
		registerListeners();
	}

	private void registerListeners() {
		super.setOnErrorListener(new RecordMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(RecordMediaPlayer player, int arg1, int arg2) {
				return false;
			}
		});
		super.setOnCompletionListener(new RecordMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(RecordMediaPlayer arg0) {
			}
		});
		super.setOnPreparedListener(new RecordMediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(RecordMediaPlayer arg0) {
			}
		});
		super.setOnInfoListener(new RecordMediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(RecordMediaPlayer arg0, int arg1, int arg2) {
				return false;
			}
		});

	}

	@Override
	public final void release() {

		super.release();
	}

	/**
	 * music stays null until applyMusic, so the timeline getters need that call first.
	 */
	public Music getMusic() {
		return music;
	}

	public int getTimelineEndMs() {
		// Seconds become ms. For example, 12.5 gives 12500, and an end of 0 or less means no end
		// and returns Integer.MAX_VALUE.
		int timeEnd = (int) (1000 * music.getTimelineEnd());
		return (timeEnd <= 0)?Integer.MAX_VALUE:timeEnd;
	}

	public int getTimelineStartMs() {
		return (int) (1000 * music.getTimelineStart());
	}

	public MusicPlayer applyMusic(Music music) throws IOException {
		this.music = music;
		setDataSource(music.getMusicPath());
		// The mix factor is a percentage divided by 100, so 80 becomes 0.8.
		native_setMixFactor(music.getMixFactor() / 100f);
		setLooping(false);
		setTrimRange(music.getTrimStart(), music.getTrimEnd());
		prepare();
		pause();
		return this;
	}

	public interface MusicPreparedListener {

	}

	public interface MusicCompletionListener {

	}

	public interface MusicInfoListener {

	}

	public interface MusicErrorListener {

	}

}
