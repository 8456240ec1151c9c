// Stand-in for the native AE fragment renderer, which binds a template's layer textures to the GL
// canvas before it draws. The stand-in canvas draws nothing, so there is nothing to bind.
package effect;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.internal.BelveZa;

public final class AEFragmentRenderer {
    private AEFragmentRenderer() {
    }

    public static void prepare(Canvas canvas, BelveZa fragment) {
    }
}
