package com.zenrolin.jianying.utils;

/**
 * Base64 (the app API answers in Base64 text).
 */
public class Base64 {
    /** Null when the text is no Base64. */
    public static byte[] decode(String text) {
        try {
            return java.util.Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
