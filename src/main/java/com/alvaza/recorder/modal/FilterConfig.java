package com.alvaza.recorder.modal;

import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter chain (configs, in drawing order) and the entries of it that FilterFrame
 * manages by role.
 */
public class FilterConfig {
    public final List<VisualFilterConfig> configs = new ArrayList<>();
    public VisualFilterConfig filter;
    public VisualFilterConfig.SkinBeauty skinBeauty;
    public List<VisualFilterConfig> toneList;
    public VisualFilterConfig.FaceAdjustment faceAdjustment;
    public VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra;
}
