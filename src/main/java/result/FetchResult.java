/*
 * Pairs a fetched value with the template layer it belongs to. The two nested subclasses fix the
 * value type to a Bitmap or an MGroup. Every constructor is private, so their create methods are
 * the only way to build one.
 */
package result;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.BelveZaInfo;

import resource.ResourceProvider;

/**
 * What a layer fetch gives: a picture, or the group built for the layer, with the layer it is for.
 */
public class FetchResult<T> extends ResourceProvider.Result<T> {
    private final BelveZaInfo.LayerInfo layer;

    private FetchResult(T value, BelveZaInfo.LayerInfo layer) {
        super(value);
        this.layer = layer;
    }

    public BelveZaInfo.LayerInfo getLayer() {
        return layer;
    }

    public static class ImageFetchResult extends FetchResult<Bitmap> {
        private ImageFetchResult(Bitmap value, BelveZaInfo.LayerInfo layer) {
            super(value, layer);
        }

        /**
         * The bitmap is stored as given; create does no null check.
         */
        public static ImageFetchResult create(Bitmap bitmap, BelveZaInfo.LayerInfo layer) {
            return new ImageFetchResult(bitmap, layer);
        }
    }

    public static class GroupFetchResult extends FetchResult<MGroup> {
        private GroupFetchResult(MGroup value, BelveZaInfo.LayerInfo layer) {
            super(value, layer);
        }

        /**
         * Like the image variant, but the value is the group built for the layer.
         */
        public static GroupFetchResult create(MGroup group, BelveZaInfo.LayerInfo layer) {
            return new GroupFetchResult(group, layer);
        }
    }
}
