package com.dalrivio.api.callback;

/**
 * 腾讯语音识别的临时凭证回调, handed to the speech models in place of a fixed key and token.
 */
public interface TokenCallback {
}
