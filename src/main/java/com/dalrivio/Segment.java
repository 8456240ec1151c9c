/*
 * Defines three int codes for the segment type and a source-retained IntDef annotation, Type, so
 * that lint accepts only those codes where Type is applied.
 */
package com.dalrivio;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Segment {
    int NONE = 0;
    int SEGMENT_PERSON = 1;
    int SEGMENT_REVERSE = 2;

    // def of segment type
    @IntDef({
            NONE,
            SEGMENT_PERSON,
            SEGMENT_REVERSE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }
}
