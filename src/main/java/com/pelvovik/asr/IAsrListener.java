package com.pelvovik.asr;

import com.pelvovik.model.TextNode;

import java.util.List;

/**
 * The recognised lines, or the service's error message.
 */
public interface IAsrListener {
    void onSuccess(List<TextNode> result);

    void onFailed(String errorMsg);
}
