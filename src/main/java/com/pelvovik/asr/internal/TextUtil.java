package com.pelvovik.asr.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * 断句: text cut into pieces of at most max characters, at punctuation or spaces where one falls
 * within the piece, else at max.
 */
public class TextUtil {
    private static final String BREAKS = "，。！？；、,.!?; \n";

    public static List<String> breakSentenceText(String text, int max) {
        List<String> list = new ArrayList<>();
        int from = 0;
        while (from < text.length()) {
            int end = Math.min(text.length(), from + Math.max(1, max));
            if (end < text.length()) {
                for (int i = end - 1; i > from; i--) {
                    if (BREAKS.indexOf(text.charAt(i)) >= 0) {
                        end = i + 1;
                        break;
                    }
                }
            }
            String piece = text.substring(from, end).trim();
            if (!piece.isEmpty()) {
                list.add(piece);
            }
            from = end;
        }
        return list;
    }
}
