// Stand-in for the engine's handle on the GL renderer a frame came from; it only holds the
// renderer and its extra object.
package com.alvaza.models.internal;

import com.alvaza.internal.editor.SurfaceRenderer;

public class RendererContext {
    public final SurfaceRenderer renderer;
    public final Object extra;

    public RendererContext(SurfaceRenderer renderer, Object extra) {
        this.renderer = renderer;
        this.extra = extra;
    }
}
