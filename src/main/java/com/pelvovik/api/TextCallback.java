package com.pelvovik.api;

import com.pelvovik.model.TextNode;

import java.util.ArrayList;

/**
 * 语音转文字的结果: the timed lines, or why there are none.
 */
public interface TextCallback {
    void onSuccess(ArrayList<TextNode> data);

    void onFailed(String msg);
}
