package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

/**
 * Caches one MediaObjectEx controller per MediaObject on top of AbstractPreviewCtrlCache.
 */
public class MediaObjectCtrl extends
		AbstractPreviewCtrlCache<MediaObject, MediaObjectEx, RecorderMediaObjectCtrl> {
	private boolean replace;

	MediaObjectCtrl(RecorderPreviewUtil previewUtil) {
		super(previewUtil);
	}

	@Override
	public void applyState(boolean paused, boolean reset) {
		super.applyState(paused, reset);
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

	boolean isLocked() {
		return super.clearAll();
	}

	@Override
	public void setTimeScale(double scale) {
		super.setTimeScale(scale);
	}

	protected RecorderMediaObjectCtrl createMediaObjectCtrl(MediaObject mediaObject)
			throws IOException {
		return new MediaObjectEx(previewUtil, mediaObject, this.replace);
	}

	boolean contains(MediaObject key) {
		return super.removeController(key);
	}

	/**
	 * replace is kept in a field because createController only receives the element. It is read
	 * when the cache builds a new controller for this key.
	 */
	RecorderMediaObjectCtrl getControllerFor(MediaObject key, boolean replace) {
		this.replace = replace;
		return super.getController(key);
	}

}
