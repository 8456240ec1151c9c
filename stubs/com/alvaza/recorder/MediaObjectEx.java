// Stand-in for the engine's media texture controller: shows a media file in its own preview frame
// and plays it from the recording clock through MediaFileObjectEx. The frame draws nothing here.
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class MediaObjectEx implements RecorderMediaObjectCtrl, TextureController.Holder, TextureController {
    private final MediaFileObjectEx media;

    /**
     * A replacing media is drawn at the camera's level, otherwise over it.
     */
    MediaObjectEx(RecorderPreviewUtil previewUtil, MediaObject object, boolean replace) throws IOException {
        media = new MediaFileObjectEx("RecorderCore(Media)", previewUtil, object.getMediaPath(),
                Frame.createImageFrame(object.getWidth(), object.getHeight(), previewUtil),
                replace ? 0 : 1, false);
    }

    @Override
    public TextureController get() {
        return this;
    }

    @Override
    public void seekTo(long timeMs) {
        media.seek(timeMs);
    }

    @Override
    public void release() {
        media.release();
    }

    @Override
    public void pause() {
        media.pause();
    }

    @Override
    public void setPlayState(boolean paused, boolean reset) {
        media.setPlayState(paused, reset);
    }

    @Override
    public void setSpeed(double speed) {
        media.setTimeScale(speed);
    }
}
