/*
 * One template category as the server sends it: numeric id and display title.
 */
package com.evletor.sdk.entity;

/**
 * 模板分类
 */
public class TemplateType {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
