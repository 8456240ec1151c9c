package com.pelvovik.model.template;

import com.pelvovik.model.ShortVideoInfoImp;

import org.json.JSONObject;

/**
 * 解析后的模板: its folder and config.json, and the edit it starts (a book) or a draft.
 */
public class TemplateInfo {
    private final String folder;
    private final JSONObject config;
    private final ShortVideoInfoImp shortInfoImp;

    public TemplateInfo(String folder, JSONObject config, ShortVideoInfoImp shortInfoImp) {
        this.folder = folder;
        this.config = config;
        this.shortInfoImp = shortInfoImp;
    }

    public String getFolder() {
        return folder;
    }

    public JSONObject getConfig() {
        return config;
    }

    public ShortVideoInfoImp getShortInfoImp() {
        return shortInfoImp;
    }
}
