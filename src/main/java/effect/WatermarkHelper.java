package effect;

import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.Watermark;

/**
 * Places a watermark image in the video: its own size, shrunk to at most a quarter of the video
 * width, in the top-right corner with a margin of 2% of the width.
 */
public final class WatermarkHelper {
    private WatermarkHelper() {
    }

    public static void apply(Watermark watermark, BaseVirtual.Size videoSize, int width, int height, ImageObject image) {
        int vw = videoSize.getWidth();
        float scale = Math.min(1f, vw / 4f / Math.max(1, width));
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        int margin = vw / 50;
        image.setClipRect(new Rect(vw - margin - w, margin, vw - margin, margin + h), null);
    }
}
