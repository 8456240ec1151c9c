package com.pelvovik.listener;

/**
 * 搜索: the search box asks its screen to show the results, which go into the given container.
 */
public interface SearchCallback {
    void onSearch();

    int getContainerViewId();
}
