package com.dalrivio.lite.mvp.model;

/**
 * 列表数据 of a template page; the page loads its list itself and holds no request here.
 */
public class ListDataModel {

    /** Drops pending answers. */
    public void recycle() {
    }
}
