/*
 * Receives the path of a media file once it has been saved.
 */
package com.zenrolin.jianying.listener;

/**
 * 保存到相册的结果
 */
public interface SaveMediaListener {
    void onSuccess(String path);
}
