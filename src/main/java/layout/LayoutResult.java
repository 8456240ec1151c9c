package layout;

import android.graphics.Rect;

/**
 * Where a media was laid out: the part of the source shown (clip) and where it shows (show), and
 * whether the app placed it (custom) rather than the scene.
 */
public class LayoutResult {
    public static class Layout {
        private final Rect clip;
        private final Rect show;

        public Layout(Rect clip, Rect show) {
            this.clip = clip;
            this.show = show;
        }

        public Rect getClip() {
            return clip;
        }

        public Rect getShow() {
            return show;
        }
    }

    private final Layout layout;
    private final boolean customLayout;

    public LayoutResult(Layout layout, boolean customLayout) {
        this.layout = layout;
        this.customLayout = customLayout;
    }

    public Layout getLayout() {
        return layout;
    }

    public boolean isCustomLayout() {
        return customLayout;
    }
}
