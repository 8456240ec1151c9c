/*
 * Turns a filter's key frames into renderer effect configs: each config is built fresh from the
 * filter config, then given the frame's time and a "value" parameter.
 */
package belveza;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Key frames of a filter's strength into renderer configs, sorted by time and kept inside the
 * effect's span (0..span seconds).
 */
class KeyFrameConverter {
    static List<VisualM.EffectConfig> convert(List<VisualFilterConfigKeyFrame> keyFrames, float span,
                                              VisualFilterConfig config) {
        // Sorts a copy, so the caller's list keeps its own order; a null list throws here.
        List<VisualFilterConfigKeyFrame> sorted = new ArrayList<>(keyFrames);
        Collections.sort(sorted, new Comparator<VisualFilterConfigKeyFrame>() {
            @Override
            public int compare(VisualFilterConfigKeyFrame a, VisualFilterConfigKeyFrame b) {
                // Frames with equal times keep their input order, because Collections.sort is
                // stable.
                return Float.compare(a.getAtTime(), b.getAtTime());
            }
        });
        List<VisualM.EffectConfig> configs = new ArrayList<>();
        for (VisualFilterConfigKeyFrame frame : sorted) {
            VisualM.EffectConfig c = config.build();
            // Example: with a span of 3, a frame at -0.5 lands at 0 and one at 4.2 at 3, so
            // several frames can share a clamped time.
            c.atTime = Math.max(0, Math.min(span, frame.getAtTime()));
            c.setParam("value", frame.getValue());
            configs.add(c);
        }
        return configs;
    }
}
