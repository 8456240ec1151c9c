/*
 * Turns PipEffectResource and EffectInfo descriptions into AnimationEffects. Resources with a
 * filter id other than -1 go through a KeyFrameEffectProvider built from the resource's own
 * fields. Resources with filter id -1 use a creator looked up by EffectType in a static registry
 * filled at class load. On success the resource receives the track index of the first created
 * effect, and applyEffect also binds that effect to it.
 */
package belveza;

import android.graphics.Matrix;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.internal.PipEffectResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectFactory {
    static Matrix identityMatrix;

    static {
        identityMatrix = new Matrix();
    }

    /**
     * Holds creators for four effect types; getEffects finds no creator for any other type.
     */
    private static Map<EffectType, EffectCreator> builders = new HashMap<>();

    static {
        registerBuilder(EffectType.AWAKENE, new AwakenEffectCreator());
        registerBuilder(EffectType.HEARTBEAT, new HeartbeatEffectCreator());
        registerBuilder(EffectType.TREMBLE, new TrembleEffectCreator());
        registerBuilder(EffectType.SPOTLIGHT, new SpotlightEffectCreator());
    }

    public interface EffectCreator {
        /**
         * Start and end are in seconds, and the store is the resource the effect is built for.
         */
        List<AnimationEffects> createEffects(float startTimeSecond, float endTimeSecond, EffectResourceStore store);
    }

    private static void registerBuilder(EffectType effectType, EffectCreator builder) {
        builders.put(effectType, builder);
    }

    /**
     * Returns null when the filter id is -1, when start is not before end, or when no effect was
     * created. getSingleDuration is passed to the provider as its style id, and getApplyRange as
     * its repeat mode.
     */
    public static AnimationEffects applyEffect(PipEffectResource pipEffectResource) {
        if (pipEffectResource.getFilterId() != -1) {
            EffectCreator builder = new KeyFrameEffectProvider(pipEffectResource.getFilterId()
                    , pipEffectResource.getSingleDuration(), pipEffectResource.getFilterConfig()
                    , pipEffectResource.getApplyRange(), pipEffectResource.getPipMediaObject(), pipEffectResource.getUniformParams());
            if (pipEffectResource.getStartTime() < pipEffectResource.getEndTime()) {
                List<AnimationEffects> effectList = builder.createEffects(pipEffectResource.getStartTime()
                        , pipEffectResource.getEndTime(), pipEffectResource);
                //自更新
                if (effectList.size() > 0) {
                    AnimationEffects animationEffects = effectList.get(0);
                    pipEffectResource.setTrackIndex(animationEffects.getTrackIndex());
                    pipEffectResource.setBindObject(animationEffects);
                    return animationEffects;
                }
            }
        }
        return null;
    }

    /**
     * A filter id of -1 with a type uses the registry and returns null for an unknown type or a
     * bad time range. Every other case goes through applyEffect and returns a list of zero or one
     * effect. A null type with filter id -1 gives an empty list.
     */
    public static List<AnimationEffects> getEffects(PipEffectResource pipEffectResource) {
        if (pipEffectResource.getEffectType() != null &&
                (pipEffectResource.getFilterId() == -1)) {
            EffectCreator builder = builders.get(pipEffectResource.getEffectType());
            if (pipEffectResource.getStartTime() < pipEffectResource.getEndTime() && builder != null) {
                List<AnimationEffects> list = builder.createEffects(pipEffectResource.getStartTime()
                        , pipEffectResource.getEndTime(), pipEffectResource);
                //自更新
                pipEffectResource.setTrackIndex(list.get(0).getTrackIndex());
                return list;
            } else {
                return null;
            }
        } else {
            List<AnimationEffects> list = new ArrayList<>();
            AnimationEffects animationEffects = applyEffect(pipEffectResource);
            if (animationEffects != null) {
                list.add(animationEffects);
            }
            return list;
        }
    }

    /**
     * The result is discarded; the effect stays reachable through the new resource it was bound
     * to.
     */
    public static void applyEffectInfo(EffectInfo effectInfo) {
        PipEffectResource pipEffectResource = new PipEffectResource(effectInfo);
        applyEffect(pipEffectResource);
    }

    /**
     * Null or empty input does nothing. Otherwise each info is wrapped, applied and collected in
     * list order, and the collected resources are bound back to the EffectMultiple.
     */
    public static void applyMultiple(EffectMultiple effectMultiple) {
        if (effectMultiple != null && effectMultiple.hasData()) {
            List<PipEffectResource> pipEffectResources = new ArrayList<>();
            for (int i = 0; i < effectMultiple.getList().size(); i++) {
                EffectInfo effectInfo = effectMultiple.getList().get(i);
                PipEffectResource pipEffectResource = new PipEffectResource(effectInfo);
                applyEffect(pipEffectResource);
                pipEffectResources.add(pipEffectResource);
            }
            effectMultiple.bindInternalObject(pipEffectResources);
        }
    }

}
