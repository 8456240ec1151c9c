/*
 * Immutable description of one ASR model: key, display name, size in MB, description, download URL
 * and backend type. Size doubles as a flag: entries with size <= 0 need no download and show their
 * plain name.
 */
package com.ve.library.asr;

import com.pelvovik.utils.PathUtils;

public class ModelData {
    private final int type;
    private final String desc;
    private final String url;
    private final String key;
    private final String name;
    private final float size;

    public ModelData(String key, String name, float size, String desc, String url, int type) {
        this.key = key;
        this.name = name;
        this.size = size;
        this.desc = desc;
        this.url = url;
        this.type = type;
    }

    public ModelData(String key, float size, String desc, String url, int type) {
        this.key = key;
        // The display name defaults to the key.
        this.name = key;
        this.size = size;
        this.desc = desc;
        this.url = url;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getShowName() {
        // The float prints with a decimal; for example name "Medium" with size 514 gives
        // "Medium(514.0M)".
        return size <= 0 ? name : (name + "(" + size + "M)");
    }

    public boolean isDownload() {
        if (size <= 0) {
            return true;
        }
        // The path comes from name, not key; the two match only for entries built with the
        // five-argument constructor.
        return PathUtils.fileExists(PathUtils.getAssetPath(name));
    }

    public String getLocalPath() {
        return PathUtils.getAssetPath(name);
    }

    public String getName() {
        return name;
    }

    public float getSize() {
        return size;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }


}
