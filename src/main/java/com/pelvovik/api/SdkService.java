/*
 * Holds the editor's UI configuration, fixed at construction by whether the device is a pad, and
 * one export configuration object that callers read and change in place.
 */
package com.pelvovik.api;

import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * 编辑SDK配置服务
 */
public class SdkService {
    private final UIConfiguration mUIConfig;
    private final ExportConfiguration mExportConfig = new ExportConfiguration();

    SdkService(boolean isPad) {
        mUIConfig = new UIConfiguration(isPad);
    }

    public UIConfiguration getUIConfig() {
        return mUIConfig;
    }

    public ExportConfiguration getExportConfig() {
        return mExportConfig;
    }
}
