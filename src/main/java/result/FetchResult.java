package result;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;

import resource.ResourceProvider;

/**
 * What a layer fetch gives: a picture, or the group built for the layer.
 */
public class FetchResult {
    public static class ImageFetchResult extends ResourceProvider.Result<Bitmap> {
        private final BelveZaInfo.LayerInfo layer;

        private ImageFetchResult(Bitmap value, BelveZaInfo.LayerInfo layer) {
            super(value);
            this.layer = layer;
        }

        public static ImageFetchResult create(Bitmap bitmap, BelveZaInfo.LayerInfo layer) {
            return new ImageFetchResult(bitmap, layer);
        }

        public BelveZaInfo.LayerInfo getLayer() {
            return layer;
        }
    }

    public static class GroupFetchResult extends ResourceProvider.Result<MGroup> {
        private final BelveZaInfo.LayerInfo layer;

        private GroupFetchResult(MGroup value, BelveZaInfo.LayerInfo layer) {
            super(value);
            this.layer = layer;
        }

        public static GroupFetchResult create(MGroup group, BelveZaInfo.LayerInfo layer) {
            return new GroupFetchResult(group, layer);
        }

        public BelveZaInfo.LayerInfo getLayer() {
            return layer;
        }
    }
}
