/*
 * Applies a media's filter list to a node: the first usable filter replaces the node's chain,
 * later ones are appended, and updateFilters runs once at the end.
 */
package belveza;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.List;

/**
 * Puts a media's filters on its node, first replacing the chain, the rest added in order.
 */
public class MediaEffectApplier {
    public static void apply(MediaObject media, VisualM target) {
        List<VisualFilterConfig> filters = media.getFilterList();
        // With no filters, the node is left as it was and updateFilters is not called.
        if (filters == null || filters.isEmpty()) {
            return;
        }
        boolean first = true;
        for (VisualFilterConfig config : filters) {
            // Skipped configs don't count as first, so the first valid one still replaces the
            // chain.
            if (config == null || !config.isValid()) {
                continue;
            }
            VisualM.EffectConfig built = config.build();
            if (first) {
                target.setFilter(built.type, built, true);
                first = false;
            } else {
                target.addFilter(built.type, built);
            }
        }
        target.updateFilters();
    }
}
