// Stand-in for the engine's camera-side filter control (the camera's own colour effects and the
// native beauty pass). Colour effects are read from and written to the open camera's parameters;
// the beauty and filter switches are kept here.
package com.alvaza.recorder;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class RecorderFilterController {
    private Camera camera;
    private boolean beautyEnabled;
    private boolean filterEnabled = true;
    private String currentFilter;

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public List<String> getFilterNames() {
        List<String> names = null;
        if (camera != null) names = camera.getParameters().getSupportedColorEffects();
        return names != null ? names : new ArrayList<String>();
    }

    public String getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Only a colour effect the open camera lists is applied.
     */
    public boolean setFilterByName(String name) {
        if (camera == null || !getFilterNames().contains(name)) return false;
        Camera.Parameters p = camera.getParameters();
        p.setColorEffect(name);
        camera.setParameters(p);
        currentFilter = name;
        return true;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public boolean setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
        return true;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public boolean setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
        return true;
    }
}
