// Stand-in for the engine's blend-effect texture controller (decodes the blend template's video
// into a texture drawn over the camera); see TexturePlayback.
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

class BlendEffectObjectEx extends TexturePlayback implements RecorderBlendEffectCtrl, TextureController.Holder {
    private final BlendEffectObject object;

    BlendEffectObjectEx(RecorderPreviewUtil previewUtil, BlendEffectObject object) {
        this.object = object;
    }

    @Override
    public TextureController get() {
        return this;
    }
}
