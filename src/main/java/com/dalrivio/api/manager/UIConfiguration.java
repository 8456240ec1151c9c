/*
 * Editor screen settings that can travel in a Parcel: whether album pictures may be opened for
 * editing, and the two catalogue URLs for resource categories and filters.
 */
package com.dalrivio.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 界面配置
 */
public class UIConfiguration implements Parcelable {
    /** 相册中可选图片进入编辑 */
    public boolean openEditbyPicture = false;
    /** Where the editor's resource categories and its filters are asked for (the SDK catalogue). */
    public String mResTypeUrl = "http://sdk.catalogue.example/api/type";
    public String filterUrl = "http://sdk.catalogue.example/api/data";

    public UIConfiguration() {
    }

    /**
     * Fields are read in the order writeToParcel writes them: the flag as an int, then the two
     * URLs. A new field must be added at the same place in both.
     */
    protected UIConfiguration(Parcel in) {
        openEditbyPicture = in.readInt() != 0;
        mResTypeUrl = in.readString();
        filterUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0; any value other than 0 reads back as true.
        dest.writeInt(openEditbyPicture ? 1 : 0);
        dest.writeString(mResTypeUrl);
        dest.writeString(filterUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            return new UIConfiguration[size];
        }
    };
}
