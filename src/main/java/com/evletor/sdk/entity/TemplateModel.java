package com.evletor.sdk.entity;

import java.io.Serializable;

/**
 * 模板: its picture (coverHd) and the layer drawn over the placed subject (fileFront, may be blank).
 */
public class TemplateModel implements Serializable {
    private String coverHd;
    private String fileFront;

    public String getCoverHd() {
        return coverHd;
    }

    public String getFileFront() {
        return fileFront;
    }

    public void setFileFront(String fileFront) {
        this.fileFront = fileFront;
    }
}
