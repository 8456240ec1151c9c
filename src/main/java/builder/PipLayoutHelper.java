package builder;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.BackgroundConfig;
import com.alvaza.models.internal.BuildCallback;
import com.alvaza.models.internal.MediaSettings;
import com.alvaza.utils.MiscUtils;

import java.util.List;

import belveza.MediaEffectApplier;
import belveza.MixFactorConverter;
import belveza.PipRectLayout;

/**
 * Builds a pip media into its group: its picture laid out on the canvas, over its timeline range
 * (else its own length), with its filters; a video's sound is reported to the callback.
 */
public class PipLayoutHelper {
    public static MGroup createGroup(MediaObject m, BackgroundConfig config, EnhanceVideoEditor.PreviewSize size,
                                     BuildCallback callBack) {
        Rect canvas = new Rect(0, 0, size.width, size.height);
        ImageObject image = PipRectLayout.createImage(false, m, canvas, canvas, 0, false);
        MGroup group = new MGroup();
        PipRectLayout.layout(false, m, image, canvas, canvas, group);
        int duration = MiscUtils.s2ms(m.getDuration());
        image.setTimeline(0, duration);
        group.addChild(image);
        if (m.getTimelineFrom() < m.getTimelineTo()) {
            group.setTimeline(MiscUtils.s2ms(m.getTimelineFrom()), MiscUtils.s2ms(m.getTimelineTo()));
        } else {
            group.setTimeline(0, duration);
        }
        group.setAngle(m.getShowAngle());
        MediaEffectApplier.apply(m, group);
        if (image instanceof VideoObject && m.isHasAudio() && !m.isAudioMute()) {
            VideoObject video = (VideoObject) image;
            video.setAudioType(2);
            MixFactorConverter.apply(video, m, config);
            video.setMixFactor(m.getMixFactor());
            video.setMixFactorPoints(MixFactorConverter.convert(m.getMixFactorPoints()));
            if (callBack != null) {
                callBack.onAudibleVideo(video);
            }
        }
        m.setChildGroup(group);
        return group;
    }

    /** Lays a pip out again for a render size, without putting it into the graph. */
    public static void applyLayout(MediaObject m, List<VideoObject> videoObjects,
                                   EnhanceVideoEditor.RenderSize size, MediaSettings settings) {
        createGroup(m, settings == null ? null : settings.getBackgroundConfig(), size, settings);
    }
}
