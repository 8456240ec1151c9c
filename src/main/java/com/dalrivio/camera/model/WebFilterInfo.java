package com.dalrivio.camera.model;

/**
 * 网络滤镜: one lookup filter of the SDK catalogue (its file, cover and name) and where it lies
 * once downloaded.
 */
public class WebFilterInfo {
    private final String id;
    private final String url;
    private final String cover;
    private final String name;
    private final long updatetime;
    private String localPath;

    public WebFilterInfo(String id, String url, String cover, String name, long updatetime) {
        this.id = id;
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.updatetime = updatetime;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    /** Null until the filter is downloaded. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
