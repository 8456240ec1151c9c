package com.dalrivio.publik.model;

/**
 * 字体: a font of the catalogue (name as code, file url, cover, update time) and, once
 * downloaded, its file.
 */
public class TtfInfo {
    public int id;
    public String code;
    public String url;
    public String icon;
    public int index;
    public long timeunix;
    public String local_path;
    public boolean bCustomApi;
}
