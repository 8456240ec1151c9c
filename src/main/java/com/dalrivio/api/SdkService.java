/*
 * Holds one UIConfiguration. Callers change the object that getUIConfig returns, and those changes
 * last until reset replaces it with defaults.
 */
package com.dalrivio.api;

import com.dalrivio.api.manager.UIConfiguration;

/**
 * SDK配置服务
 */
public class SdkService {
    private UIConfiguration mUIConfig = new UIConfiguration();

    public UIConfiguration getUIConfig() {
        return mUIConfig;
    }

    /** Back to the default configuration. */
    public void reset() {
        mUIConfig = new UIConfiguration();
    }
}
