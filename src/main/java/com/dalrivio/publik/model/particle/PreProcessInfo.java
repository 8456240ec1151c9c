/*
 * Holds a filter name plus a source and a target file path, and carries them between Android
 * components as a Parcelable. writeToParcel writes the three strings in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The fields are set
 * only at construction, and isSegment tests the filter name against SEGMENT.
 */
package com.dalrivio.publik.model.particle;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreProcessInfo implements Parcelable {

    private
    @FilterEx
    String filterEx;
    private String fileFrom;
    private String fileTo;


    public static final String SEGMENT = "Segment";
    public static final String WARM = "Warm";
    public static final String GOTHIC = "Gothic";
    public static final String FACE = "Face";
    public static final String COMIC = "Comic";
    public static final String WAVE = "Wave";
    public static final String COLOR_PENCIL = "Color_pencil";
    public static final String MONONOKE = "Mononoke";
    public static final String Cartoon = "Cartoon";
    public static final String Sketch = "Sketch";
    public static final String SCREAM = "Scream";
    public static final String LAVENDER = "Lavender";


    /**
     * Marks the filterEx field as taking these constants, but only for lint checking. With SOURCE
     * retention nothing is enforced at runtime, and the constructor parameter is unannotated, so
     * any string can be stored.
     */
    @StringDef({SEGMENT, WARM, GOTHIC, FACE, COMIC, WAVE, COLOR_PENCIL, MONONOKE, Cartoon, Sketch, SCREAM, LAVENDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterEx {
    }

    public PreProcessInfo(String filterEx, String fileFrom, String fileTo) {
        this.filterEx = filterEx;
        this.fileFrom = fileFrom;
        this.fileTo = fileTo;
    }

    /**
     * The reading order must match writeToParcel: filter, then source, then target. Swapping two
     * reads would mix up the values.
     */
    protected PreProcessInfo(Parcel in) {
        filterEx = in.readString();
        fileFrom = in.readString();
        fileTo = in.readString();
    }

    public String getFilterEx() {
        return filterEx;
    }

    public String getFileFrom() {
        return fileFrom;
    }

    public String getFileTo() {
        return fileTo;
    }

    /**
     * Calling equals on the constant returns false instead of throwing when filterEx is null.
     */
    public boolean isSegment() {
        return SEGMENT.equals(filterEx);
    }

    public static final Creator<PreProcessInfo> CREATOR = new Creator<PreProcessInfo>() {
        @Override
        public PreProcessInfo createFromParcel(Parcel in) {
            return new PreProcessInfo(in);
        }

        @Override
        public PreProcessInfo[] newArray(int size) {
            return new PreProcessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor, which reads the strings back
        // positionally.
        dest.writeString(filterEx);
        dest.writeString(fileFrom);
        dest.writeString(fileTo);
    }

    @Override
    public String toString() {
        return "PreProcessInfo{" +
                "filterEx='" + filterEx + '\'' +
                ", fileFrom='" + fileFrom + '\'' +
                ", fileTo='" + fileTo + '\'' +
                '}';
    }
}
