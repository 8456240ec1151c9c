package belveza;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A time effect that cuts a video into pieces: the video keeps the first piece, shared clones play
 * the others, one after another over the video's own span (which does not grow). With a media the
 * span (start, end in seconds) is on the media's clock; without, on the timeline of the first
 * scene, whose first video is cut.
 */
abstract class SplitEffectProcessor implements TimeEffectUtils.TimeEffectProcessor {

    /** Pieces as {from, to, stretch}: source ms on the video's clock, and how much slower. */
    abstract List<float[]> pieces(int a, int b, int total, float amount);

    abstract float defaultAmount();

    @Override
    public List<VisualM> process(MediaObject mediaObject, float time, List<VisualM> polygons, float start, float end,
                                 Object... params) {
        VideoObject video = null;
        MGroup parent = null;
        int base = 0;
        if (polygons != null && !polygons.isEmpty()) {
            video = TimeEffectUtils.findVideoObject(polygons);
            VisualM top = polygons.get(0);
            if (mediaObject == null && top instanceof MGroup) {
                base = top.getStartTime();
                parent = (MGroup) top;
                if (!parent.getChildren().contains(video) && parent.getChild(0) instanceof MGroup) {
                    base += parent.getChild(0).getStartTime();
                    parent = (MGroup) parent.getChild(0);
                }
            }
        } else if (mediaObject != null && mediaObject.getInternalObj().getVisual() instanceof VideoObject) {
            video = (VideoObject) mediaObject.getInternalObj().getVisual();
        }
        if (video == null) {
            return polygons;
        }
        int t0 = video.getStartTime(), total = video.getEndTime() - t0;
        int a = Math.max(0, Math.min(total, Math.round(start * 1000) - base - (mediaObject == null ? t0 : 0)));
        int b = Math.max(0, Math.min(total, Math.round(end * 1000) - base - (mediaObject == null ? t0 : 0)));
        if (b <= a || total <= 0) {
            return polygons;
        }
        float amount = params != null && params.length > 0 && params[0] instanceof Number
                ? ((Number) params[0]).floatValue() : defaultAmount();
        int s0 = video.getStartTrim();
        float rate = (video.getEndTrim() - s0) / (float) total;
        List<VideoObject> made = new ArrayList<>();
        int at = t0;
        for (float[] p : pieces(a, b, total, amount)) {
            int length = Math.min(Math.round((p[1] - p[0]) * p[2]), t0 + total - at);
            if (length <= 0) {
                continue;
            }
            VideoObject piece = made.isEmpty() ? video : TimeEffectUtils.cloneVideoObject(video);
            int from = s0 + Math.round(p[0] * rate);
            piece.setTimeline(at, at + length);
            piece.setTrimRange(from, from + Math.round(length / p[2] * rate));
            made.add(piece);
            at += length;
        }
        for (int i = 1; i < made.size(); i++) {
            if (parent != null) {
                parent.addChild(made.get(i));
            } else if (polygons != null) {
                polygons.add(made.get(i));
            }
        }
        if (mediaObject != null) {
            for (VideoObject piece : made) {
                mediaObject.addBindedImageObjectInternal(piece, piece.getAspectRatio());
            }
        }
        return polygons;
    }
}
