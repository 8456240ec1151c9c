package com.evletor.sdk.util;

/**
 * Base64 (the photo API answers in Base64 text); null when the text is no Base64.
 */
public class MBase64 extends com.zenrolin.jianying.utils.Base64 {
}
