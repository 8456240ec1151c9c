/*
 * Carries the address of an extracted video, exposed read-only.
 */
package com.zenrolin.mycommon.model;

/**
 * 提取视频的结果
 */
public class ExtractVideoBean {
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }
}
