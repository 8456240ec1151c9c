package belveza;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.internal.PipEffectResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A preset effect: a shape of key frames (times as fractions of one cycle, with a value) repeated
 * every cycle over the span. The cycle is the effect's single duration (ms), else the span.
 */
abstract class PresetEffectCreator implements EffectFactory.EffectCreator {
    private final int effectId;
    private final float[] shape;

    PresetEffectCreator(int effectId, float... shape) {
        this.effectId = effectId;
        this.shape = shape;
    }

    @Override
    public List<AnimationEffects> createEffects(float startTimeSecond, float endTimeSecond, EffectResourceStore store) {
        float span = endTimeSecond - startTimeSecond;
        float cycle = span;
        if (store instanceof PipEffectResource && ((PipEffectResource) store).getSingleDuration() > 0) {
            cycle = Math.min(span, ((PipEffectResource) store).getSingleDuration() / 1000f);
        }
        List<VisualM.EffectConfig> frames = new ArrayList<>();
        for (float at = 0; at < span - 1e-4f; at += cycle) {
            for (int i = 0; i < shape.length; i += 2) {
                VisualM.EffectConfig c = new VisualM.EffectConfig();
                c.effectId = effectId;
                c.atTime = Math.min(span, at + shape[i] * cycle);
                c.setParam("value", shape[i + 1]);
                frames.add(c);
            }
        }
        return Collections.singletonList(new AnimationEffects(frames,
                Math.round(startTimeSecond * 1000), Math.round(endTimeSecond * 1000)));
    }
}
