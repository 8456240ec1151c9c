/*
 * Builds a single AnimationEffects for a start and end time in seconds, multiplied by 1000 and
 * truncated to int. The constructor's settings choose its kind: a filter config (keyframed or
 * static), a style id with uniform params, or only an effect id. The repeat mode then decides
 * whether the effect applies to every media or is bound to one media's child group.
 */
package belveza;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.List;

class KeyFrameEffectProvider implements EffectFactory.EffectCreator {
    private int effectId;
    private int styleId;
    private VisualFilterConfig filterConfig;
    /**
     * 1 applies the effect to every media; any other value binds it to the media's child group
     * when there is one.
     */
    private int repeatMode;
    private ArrayList<UniformParam> uniformParams;
    private MediaObject mediaObject;

    public KeyFrameEffectProvider(int effectId, int styleId, VisualFilterConfig filterConfig
            , int repeatMode, MediaObject mediaObject, ArrayList<UniformParam> uniformParams) {
        this.effectId = effectId;
        this.styleId = styleId;
        this.filterConfig = filterConfig;
        this.repeatMode = repeatMode;
        this.mediaObject = mediaObject;
        this.uniformParams = uniformParams;
    }

    @Override
    public List<AnimationEffects> createEffects(float startTimeSecond, float endTimeSecond, EffectResourceStore store) {
        List<AnimationEffects> filterEffects = new ArrayList<>();
        AnimationEffects mainEffect;
        // A filter config takes priority over a style id or uniforms, and those over a plain
        // effect id.
        if (filterConfig != null) {
            List<VisualFilterConfigKeyFrame> keyFrames = filterConfig.getKeyFrames();
            if (keyFrames != null && keyFrames.size() != 0) {
                // The span in seconds goes to the keyframe converter. For example, 1.5 to 4.0
                // gives 2.5, and the effect runs from 1500 to 4000.
                float deltaT = endTimeSecond - startTimeSecond;
                List<VisualM.EffectConfig> configs = KeyFrameConverter.convert(keyFrames, deltaT, filterConfig);
                mainEffect = new AnimationEffects(configs
                        , (int) (startTimeSecond * 1000), (int) (endTimeSecond * 1000));
            } else {
                VisualM.EffectConfig effectConfig = filterConfig.build();
                mainEffect = new AnimationEffects(effectConfig.effectId, effectConfig
                        , (int) (startTimeSecond * 1000), (int) (endTimeSecond * 1000));
            }
        } else if (styleId > 0
                || (uniformParams != null && uniformParams.size() > 0)) {
            VisualM.EffectConfig styleConfig = new VisualM.EffectConfig();
            styleConfig.setStyleId(styleId);
            if (uniformParams != null && uniformParams.size() > 0) {
                // Each uniform writes its own values into the shared style config.
                for (UniformParam uniform : uniformParams) {
                    uniform.build(styleConfig);
                }
            }
            mainEffect = new AnimationEffects(effectId, styleConfig
                    , (int) (startTimeSecond * 1000), (int) (endTimeSecond * 1000));
        } else {
            mainEffect = new AnimationEffects(effectId, (int) (startTimeSecond * 1000)
                    , (int) (endTimeSecond * 1000));
        }
        if (repeatMode == 1) {
            mainEffect.setApplyToEveryMedia(true);
        } else {
            mainEffect.setApplyToEveryMedia(false);
            // Binding needs both a media object and its child group; without them the effect stays
            // unbound but is still returned.
            if (mediaObject != null && mediaObject.getInternalObj().getChildGroup() != null) {
                mainEffect.bindGroup(mediaObject.getInternalObj().getChildGroup());
                mediaObject.getInternalObj().addAnimationEffect(mainEffect);
            }
        }
        // Always returns a list of exactly one effect.
        filterEffects.add(mainEffect);
        return filterEffects;
    }

}
