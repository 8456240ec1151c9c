package belveza;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a..b backwards: pieces of the span (500 ms by default) from its end to its start, then the
 * rest.
 */
class ReverseEffectProcessor extends SplitEffectProcessor {
    @Override
    List<float[]> pieces(int a, int b, int total, float step) {
        List<float[]> list = new ArrayList<>();
        list.add(new float[]{0, a, 1});
        int piece = Math.max(1, Math.round(step));
        for (int to = b; to > a; to -= piece) {
            list.add(new float[]{Math.max(a, to - piece), to, 1});
        }
        list.add(new float[]{b, total, 1});
        return list;
    }

    @Override
    float defaultAmount() {
        return 500;
    }
}
