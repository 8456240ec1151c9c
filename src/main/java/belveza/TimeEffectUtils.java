/*
 * Applies time effects to a media object's pictures by sending each effect resource to a processor
 * registered for its type, in a static map filled when the class loads. The single-resource
 * applyEffect checks the effect's time window and processor, clears the object's bound image, then
 * passes the pictures and the window to that processor. The per-media overload walks the object's
 * own effects in order. Two helpers let processors clone a video object and find the video object
 * behind the first picture.
 */
package belveza;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.PipEffectResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeEffectUtils {

    private static String TAG = "TimeEffectUtils";
    /**
     * Keyed by effect type, so registering the same type again replaces the earlier processor.
     */
    private static Map<EffectType, TimeEffectProcessor> effectProcessors = new HashMap<>();

    // processors for the supported time effects, looked up by effect type
    static {
        registerProcessor(EffectType.SLOW, new SlowEffectProcessor());
        registerProcessor(EffectType.REPEAT, new RepeatEffectProcessor());
        registerProcessor(EffectType.REVERSE, new ReverseEffectProcessor());
    }


    private static void registerProcessor(EffectType type, TimeEffectProcessor processor) {
        effectProcessors.put(type, processor);
    }


    /**
     * Returns null when the start is not strictly before the end (for example 2.0 to 2.0) or when
     * no processor exists for the type; otherwise it returns the processor's result, with params
     * passed through unchanged.
     */
    public static List<VisualM> applyEffect(MediaObject mediaObject, float time, PipEffectResource effectResource, List<VisualM> polygons, Object... params) {
        TimeEffectProcessor processor = effectProcessors.get(effectResource.getEffectType());
        if (!(effectResource.getStartTime() < effectResource.getEndTime()) || processor == null) {
            LogUtil.i(TAG, "parseEffect: null");
            return null;
        }
        // A null media object skips the clearing step, and the processor is still called with
        // null.
        if (mediaObject != null)
            mediaObject.cleanBindImageObjectInternal();
        return processor.process(mediaObject, time, polygons, effectResource.getStartTime(), effectResource.getEndTime(), params);
    }

    /**
     * Applies the media's own time effects to its pictures, in effect order, and returns the
     * pictures with any the effects added.
     */
    public static List<VisualM> applyEffect(MediaObject mediaObject, float time, List<VisualM> polygons) {
        // The processors receive this copy rather than the caller's list.
        List<VisualM> result = new java.util.ArrayList<VisualM>(polygons);
        List<PipEffectResource> effects = mediaObject.getInternalObj().getInternalEffects();
        for (int i = 0; effects != null && i < effects.size(); i++) {
            PipEffectResource effect = effects.get(i);
            // Only types whose enum ordinal lies between SLOW and REVERSE inclusive are applied;
            // null types and all other types are skipped.
            if (effect.getEffectType() != null && effect.getEffectType().ordinal() >= EffectType.SLOW.ordinal()
                    && effect.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                applyEffect(mediaObject, time, effect, result, effect.getExtraArgs());
            }
        }
        return result;
    }

    public interface TimeEffectProcessor {
        List<VisualM> process(MediaObject mediaObject, float time, List<VisualM> polygons, float start, float end, Object... params);
    }


    /**
     * The clone is flagged as cloned and shared, and marked not primary.
     */
    static VideoObject cloneVideoObject(VideoObject videoObject) {
        VideoObject vo = (VideoObject) videoObject.clone();
        vo.setCloned(true);
        vo.setShared(true);
        vo.setPrimary(false);
        return vo;
    }

    /**
     * Only the first picture is examined: it is used directly if it is a video object, otherwise
     * child 0 of a group, or child 0 of that child when it is also a group. Deeper nesting returns
     * null, and an empty list throws IndexOutOfBoundsException.
     */
    static VideoObject findVideoObject(List<VisualM> polygons) {
        VisualM ms = polygons.get(0);
        if (ms instanceof MGroup) {
            ms = ((MGroup) ms).getChild(0);
            if (ms instanceof MGroup) {
                ms = ((MGroup) ms).getChild(0);
                if (ms instanceof VideoObject) {
                    return (VideoObject) ms;
                }
            } else if (ms instanceof VideoObject) {
                return (VideoObject) ms;
            }
        } else if (ms instanceof VideoObject) {
            return (VideoObject) ms;
        }
        return null;
    }

}
