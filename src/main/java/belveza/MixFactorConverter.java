package belveza;

import android.graphics.Point;
import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.BackgroundConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Sound levels from media to nodes.
 */
public class MixFactorConverter {
    /** Level points in seconds to points in ms (x) with the level (y). */
    public static List<Point> convert(List<PointF> points) {
        if (points == null) {
            return null;
        }
        List<Point> result = new ArrayList<>();
        for (PointF p : points) {
            result.add(new Point(Math.round(p.x * 1000), Math.round(p.y)));
        }
        return result;
    }

    /** The video's sound is scaled by the main video's original-sound level. */
    public static void apply(VideoObject video, MediaObject media, BackgroundConfig config) {
        video.setAudioScale(config == null ? 100 : config.getOriginalMixFactor());
    }
}
