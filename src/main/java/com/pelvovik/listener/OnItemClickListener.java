/*
 * Reports a clicked list item together with its position.
 */
package com.pelvovik.listener;

/**
 * 列表项点击
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
