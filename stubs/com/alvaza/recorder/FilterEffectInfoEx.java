// Stand-in for the engine's filter-effect renderer in the recorder preview (a timed GL effect over
// the camera picture); see TexturePlayback.
package com.alvaza.recorder;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;

class FilterEffectInfoEx extends TexturePlayback implements RecorderFilterEffectCtrl {
    private final EffectInfo info;

    FilterEffectInfoEx(RecorderPreviewUtil previewUtil, EffectInfo info) {
        this.info = info;
    }

    TextureController getRenderer() {
        return this;
    }
}
