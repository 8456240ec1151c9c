/*
 * MIME type strings used by Share2; source-only retention means the annotation marks String
 * parameters without runtime checks.
 */
package com.zenrolin.jianying.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Description：分享内容类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    String FILE = "*/*";
    String TEXT = "text/plain";
    String IMAGE = "image/*";
    String VIDEO = "video/*";
    String AUDIO = "audio/*";
}
