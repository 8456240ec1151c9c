/*
 * Carries one item of a category (its file, icon and display name, plus an id set after
 * construction) and lets it pass between Android components as a Parcelable. The parcel order is
 * file, icon, name, id, and the Parcel constructor reads back in that same order.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类下的素材 (a font, a voice, ...): id, name, icon and its file.
 */
public class ICategoryApi implements Parcelable {
    /**
     * Not final because it is filled after construction, e.g. by SortModelEx.getCategory from the
     * item's JSON id.
     */
    private String id;
    private final String file;
    private final String icon;
    private final String name;

    public ICategoryApi(String file, String icon, String name) {
        this.file = file;
        this.icon = icon;
        this.name = name;
    }

    /**
     * Java evaluates the three readString arguments left to right, so they come back as file,
     * icon, name, and the id is read last, matching writeToParcel; changing either order alone
     * would swap fields on read.
     */
    protected ICategoryApi(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file);
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICategoryApi> CREATOR = new Creator<ICategoryApi>() {
        @Override
        public ICategoryApi createFromParcel(Parcel in) {
            return new ICategoryApi(in);
        }

        @Override
        public ICategoryApi[] newArray(int size) {
            return new ICategoryApi[size];
        }
    };
}
