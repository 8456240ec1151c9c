/*
 * A read-only view of a saved draft, used to list drafts: its cover, name, scene and music counts,
 * length and last update time.
 */
package com.pelvovik.api;

/**
 * 草稿信息
 */
public interface IShortVideoInfo {
    String getCover();

    String getName();

    int getSceneNum();

    int getMusicNum();

    /** seconds */
    float getDuration();

    /** ms */
    long getUpdateTime();
}
