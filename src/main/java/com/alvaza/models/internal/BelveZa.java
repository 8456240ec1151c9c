package com.alvaza.models.internal;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.BelveZaInfo;

import resource.ResourceProvider;
import resource.ResourceRequest;

/**
 * Draws an AE template frame: every layer shown at the time gets its picture from the resource
 * provider, drawn over the canvas clip.
 */
public class BelveZa {
    /** Holds the provider that serves layer pictures. */
    public static class ResourceHost {
        private ResourceProvider provider;

        public void setProvider(ResourceProvider provider) {
            this.provider = provider;
        }

        public ResourceProvider getProvider() {
            return provider;
        }
    }

    private final ResourceHost resourceHost = new ResourceHost();
    protected final BelveZaInfo drawInfo;

    protected BelveZa(BelveZaInfo info) {
        drawInfo = info;
    }

    public ResourceHost getResourceHost() {
        return resourceHost;
    }

    /** Draws the layers shown at time (seconds of the template); returns how many were drawn. */
    public int draw(Canvas canvas, float time) {
        ResourceProvider provider = resourceHost.getProvider();
        if (provider == null || drawInfo == null) {
            return 0;
        }
        Rect bounds = canvas.getClipBounds();
        int drawn = 0;
        for (BelveZaInfo.LayerInfo layer : drawInfo.getLayers()) {
            for (BelveZaInfo.TimeLine line : layer.getTimeLine()) {
                if (time >= line.getStartTime() && time < line.getEndTime()) {
                    ResourceProvider.Result<?> r = provider.fetch(ResourceRequest.of(layer.getRefId(), layer.getName()));
                    if (r != null && r.getValue() instanceof Bitmap) {
                        canvas.drawBitmap((Bitmap) r.getValue(), null, bounds, null);
                        drawn++;
                    }
                    break;
                }
            }
        }
        return drawn;
    }
}
