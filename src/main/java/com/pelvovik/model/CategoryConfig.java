/*
 * Holds one material page's settings and passes them between screens as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same order, and booleans
 * travel as single bytes. CREATOR rebuilds the object from that order, so adding a field means
 * changing both methods in the same place.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一页素材的配置: which catalogue (type, URLs), which category, and how the page lays it out.
 */
public class CategoryConfig implements Parcelable {
    public String type;
    public String typeUrl;
    public String dataUrl;
    public ISortApi sortApi;
    public int currentIndex;
    public boolean isHorizontal = true;
    public int spanCount = 1;
    public boolean hideName;
    public boolean isNone;

    public CategoryConfig() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, or later fields get the wrong values.
     */
    protected CategoryConfig(Parcel in) {
        type = in.readString();
        typeUrl = in.readString();
        dataUrl = in.readString();
        // sortApi is rebuilt with ISortApi's class loader; a null written by writeParcelable reads
        // back as null.
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        currentIndex = in.readInt();
        // 1 is true and 0 is false, matching the bytes writeToParcel writes.
        isHorizontal = in.readByte() != 0;
        spanCount = in.readInt();
        hideName = in.readByte() != 0;
        isNone = in.readByte() != 0;
    }

    /** Items whose names the page leaves out (none here). */
    public boolean hideName(String name) {
        // Always false, whatever the hideName field holds.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(typeUrl);
        dest.writeString(dataUrl);
        dest.writeParcelable(sortApi, flags);
        dest.writeInt(currentIndex);
        dest.writeByte((byte) (isHorizontal ? 1 : 0));
        dest.writeInt(spanCount);
        dest.writeByte((byte) (hideName ? 1 : 0));
        dest.writeByte((byte) (isNone ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No special contents, such as file descriptors, are flagged.
        return 0;
    }

    public static final Creator<CategoryConfig> CREATOR = new Creator<CategoryConfig>() {
        @Override
        public CategoryConfig createFromParcel(Parcel in) {
            return new CategoryConfig(in);
        }

        @Override
        public CategoryConfig[] newArray(int size) {
            return new CategoryConfig[size];
        }
    };
}
