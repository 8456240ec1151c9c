/*
 * Builds an AnimationEffects from an effect type and an EffectInfo and wraps it in a Frame tied to
 * the preview, which gives it Frame's default clip rect and its preview-thread setters.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

public class AnimationFrame extends Frame {

    protected AnimationFrame(VisualM internalFrame, RecorderPreviewUtil previewUtil) {
        super(internalFrame, previewUtil);
    }

    /**
     * 加载特效
     * <p>
     * 添加特效
     */
    public static AnimationFrame createAnimationFrame(int type, VisualM.EffectInfo info, RecorderPreviewUtil previewUtil) {
        AnimationEffects animationEffects = new AnimationEffects(type, info);
        return new AnimationFrame(animationEffects, previewUtil);
    }
}
