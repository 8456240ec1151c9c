/*
 * Builds the pieces for a repeat: the part before a, then a..b at normal speed, repeated, then b
 * to the end.
 */
package belveza;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a..b a number of times (2 by default) before the rest.
 */
class RepeatEffectProcessor extends SplitEffectProcessor {
    @Override
    List<float[]> pieces(int a, int b, int total, float times) {
        List<float[]> list = new ArrayList<>();
        list.add(new float[]{0, a, 1});
        // Example: times 2.4 rounds to 2 repeats; 0.3 rounds to 0 and is raised to 1.
        for (int i = 0; i < Math.max(1, Math.round(times)); i++) {
            list.add(new float[]{a, b, 1});
        }
        list.add(new float[]{b, total, 1});
        return list;
    }

    @Override
    float defaultAmount() {
        return 2;
    }
}
