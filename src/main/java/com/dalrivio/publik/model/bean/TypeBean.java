/*
 * Immutable template category with an id and display name; Serializable, so it can be put in a
 * Bundle.
 */
package com.dalrivio.publik.model.bean;

import java.io.Serializable;

/**
 * 模板分类
 */
public class TypeBean implements Serializable {
    private final String id;
    private final String name;

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
