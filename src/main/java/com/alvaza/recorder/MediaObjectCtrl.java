/*
 * Caches one RecorderMediaObjectCtrl per MediaObject on the shared preview controller cache,
 * building MediaObjectEx instances. The overridden methods only forward to the base class.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

public class MediaObjectCtrl extends
		AbstractPreviewCtrlCache<MediaObject, MediaObjectEx, RecorderMediaObjectCtrl> {
	/**
	 * Read only when createMediaObjectCtrl builds a new controller, so add stores it before the
	 * cache lookup.
	 */
	private boolean replace;

	MediaObjectCtrl(RecorderPreviewUtil previewUtil) {
		super(previewUtil);
	}

	@Override
	public void setPlayState(boolean paused, boolean reset) {
		super.setPlayState(paused, reset);
	}

	@Override
	protected RecorderMediaObjectCtrl createController(MediaObject element)
			throws IOException {
		return createMediaObjectCtrl(element);
	}

	@Override
	public boolean hasControllers() {
		return super.hasControllers();
	}

	@Override
	public void pauseAll() {
		super.pauseAll();
	}

	boolean clear() {
		return super.clearAll();
	}

	@Override
	public void setSpeed(double scale) {
		super.setSpeed(scale);
	}

	protected RecorderMediaObjectCtrl createMediaObjectCtrl(MediaObject mediaObject)
			throws IOException {
		// The replace value from the latest add call is passed to the new controller.
		return new MediaObjectEx(previewUtil, mediaObject, this.replace);
	}

	boolean remove(MediaObject key) {
		return super.removeController(key);
	}

	RecorderMediaObjectCtrl add(MediaObject key, boolean replace) {
		this.replace = replace;
		return super.getController(key);
	}

}
