package belveza;

import java.util.Arrays;
import java.util.List;

/**
 * Plays a..b slower by a factor (2 by default); the rest follows at its speed.
 */
class SlowEffectProcessor extends SplitEffectProcessor {
    @Override
    List<float[]> pieces(int a, int b, int total, float factor) {
        return Arrays.asList(new float[]{0, a, 1}, new float[]{a, b, Math.max(1, factor)}, new float[]{b, total, 1});
    }

    @Override
    float defaultAmount() {
        return 2;
    }
}
