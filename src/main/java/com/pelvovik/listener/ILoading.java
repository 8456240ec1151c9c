package com.pelvovik.listener;

/**
 * 加载框: a host that shows one loading message at a time.
 */
public interface ILoading {
    void showLoading();

    void showLoading(String message);

    void hideLoading();
}
