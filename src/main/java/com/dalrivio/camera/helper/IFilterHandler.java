package com.dalrivio.camera.helper;

import com.alvaza.models.VisualFilterConfig;

/**
 * Takes the lookup filter picked in the filter panel and its strength.
 */
public interface IFilterHandler {
    void changeFilterLookup(VisualFilterConfig vfc, int index, String type);

    void changeFilterValue(float value);
}
