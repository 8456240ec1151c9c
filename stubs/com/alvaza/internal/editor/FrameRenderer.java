// Stand-in for the engine's frame renderer (GL). It paints a frame with android.graphics: the
// background colour, then every picture node with a decodable file that shows at the time, in
// its show rect scaled from the canvas to the bitmap. Video frames, filters and effects are not
// drawn.
package com.alvaza.internal.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;

public class FrameRenderer {
    /** Returns how many pictures were drawn. */
    public static int render(EnhanceVideoEditor editor, int timeMs, int canvasWidth, int canvasHeight,
                             int backgroundColor, Bitmap out) {
        Canvas canvas = new Canvas(out);
        canvas.drawColor(backgroundColor);
        float sx = out.getWidth() / (float) Math.max(1, canvasWidth);
        float sy = out.getHeight() / (float) Math.max(1, canvasHeight);
        int drawn = 0;
        for (M m : editor.getNodes()) {
            drawn += draw(canvas, m, timeMs, sx, sy);
        }
        return drawn;
    }

    private static int draw(Canvas canvas, M m, int time, float sx, float sy) {
        if (!(m instanceof VisualM) || time < m.getStartTime() || time >= m.getEndTime()) {
            return 0;
        }
        if (m instanceof MGroup) {
            int n = 0;
            for (VisualM child : ((MGroup) m).getChildren()) {
                n += draw(canvas, child, time - m.getStartTime(), sx, sy);
            }
            return n;
        }
        Rect show = ((VisualM) m).getShowRectangle();
        if (!(m instanceof ImageObject) || m instanceof VideoObject || m.getPath() == null || show == null) {
            return 0;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(m.getPath());
        if (bitmap == null) {
            return 0;
        }
        canvas.drawBitmap(bitmap, null, new RectF(show.left * sx, show.top * sy, show.right * sx, show.bottom * sy), null);
        return 1;
    }
}
