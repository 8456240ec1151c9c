package com.dalrivio.publik.model;

/**
 * 云音乐: a sound of the SDK catalogue ("cloud_music": name, file, cover, duration in s, artist).
 */
public class WebMusicInfo {
    public String name;
    public String url;
    public String cover;
    public String artist;
    public int duration;
}
