/*
 * Turns a Parcelable into Base64 text of its marshalled parcel and rebuilds it through a Creator.
 * Both directions take a pooled Parcel and recycle it in finally.
 */
package com.alvaza.base.lib.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Parcelables to text (Base64 of the parcel) and back, for preferences and databases.
 */
public class ParcelableUtils {
    public static <T extends Parcelable> String toParcelStr(T object) {
        Parcel parcel = Parcel.obtain();
        try {
            object.writeToParcel(parcel, 0);
            // NO_WRAP gives one line of text with no line breaks.
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            parcel.recycle();
        }
    }

    /** Null for empty or unreadable text. */
    public static <T extends Parcelable> T toParcelObj(String text, Parcelable.Creator<T> creator) {
        if (TextUtils.isEmpty(text) || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before the
            // creator reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
