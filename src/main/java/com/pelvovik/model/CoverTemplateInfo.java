package com.pelvovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面模板 from the catalogue: its zip (file), local folder (path) once downloaded, and the
 * versions for several aspects read from the folder.
 */
public class CoverTemplateInfo {
    private final String id;
    private final String category;
    private final String name;
    private final String icon;
    private final String file;
    private String path;
    private final List<CoverConfig> configs = new ArrayList<>();

    public CoverTemplateInfo(String id, String category, String name, String icon, String file) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.icon = icon;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<CoverConfig> getConfigs() {
        return configs;
    }

    /** The version whose aspect is nearest to asp, or null before parsing. */
    public CoverConfig getDst(float asp) {
        CoverConfig best = null;
        for (CoverConfig c : configs) {
            if (best == null || Math.abs(c.getAsp() - asp) < Math.abs(best.getAsp() - asp)) {
                best = c;
            }
        }
        return best;
    }
}
