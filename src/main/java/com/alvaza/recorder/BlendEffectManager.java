/*
 * Keeps one blend-effect controller per BlendEffectObject on the shared preview controller cache.
 * add, remove and clear forward to the base class, and createController builds a
 * BlendEffectObjectEx on the same preview; its IOException propagates to the caller.
 */
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

import java.io.IOException;

class BlendEffectManager
        extends
        AbstractPreviewCtrlCache<BlendEffectObject, BlendEffectObjectEx, RecorderBlendEffectCtrl> {
    BlendEffectManager(RecorderPreviewUtil previewUtil) {
        super(previewUtil);
    }

    RecorderBlendEffectCtrl add(BlendEffectObject key) {
        return super.getController(key);
    }

    boolean remove(BlendEffectObject key) {
        return super.removeController(key);
    }

    boolean clear() {
        return super.clearAll();
    }

    @Override
    protected RecorderBlendEffectCtrl createController(BlendEffectObject element) throws IOException {
        return new BlendEffectObjectEx(previewUtil, element);
    }
}
