package com.pelvovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频封面: the captions a cover template added.
 */
public class MediaCoverInfo {
    private final List<WordInfoExt> coverTemplateWordExtList = new ArrayList<>();

    public List<WordInfoExt> getCoverTemplateWordExtList() {
        return coverTemplateWordExtList;
    }
}
