/*
 * Builds styled text in one SpannableStringBuilder. append records where the new piece starts, and
 * setStrikethrough spans from that point to the current end, so it styles only the piece appended
 * last.
 */
package com.zenrolin.jianying.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

/**
 * 富文本: append a piece, then style the piece just appended.
 */
public class SpanUtils {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private int mStart;

    public SpanUtils append(CharSequence text) {
        mStart = mBuilder.length();
        mBuilder.append(text);
        return this;
    }

    public SpanUtils setStrikethrough() {
        mBuilder.setSpan(new StrikethroughSpan(), mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        return mBuilder;
    }
}
