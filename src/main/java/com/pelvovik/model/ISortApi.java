/*
 * Describes one catalogue category (id, name, icon, kind and page tint) and makes it Parcelable so
 * it can be handed to a page. Equality and hashing depend on id alone, so two entries with the
 * same id but different names count as one in sets and maps.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类 of a catalogue: id, name, icon, the kind (type) and a tint for its page.
 */
public class ISortApi implements Parcelable {
    private String id;
    private String name;
    private String icon;
    private String type;
    private String bgColor;

    public ISortApi(String id, String name, String icon, String type, String bgColor) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.bgColor = bgColor;
    }

    protected ISortApi(Parcel in) {
        // The five readString calls run left to right, giving id, name, icon, type, bgColor, the
        // same order writeToParcel writes them.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getBgColor() {
        return bgColor;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two categories that both lack an id
        // compare equal.
        return o instanceof ISortApi && android.text.TextUtils.equals(id, ((ISortApi) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay the same as the reads in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(type);
        dest.writeString(bgColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISortApi> CREATOR = new Creator<ISortApi>() {
        @Override
        public ISortApi createFromParcel(Parcel in) {
            return new ISortApi(in);
        }

        @Override
        public ISortApi[] newArray(int size) {
            return new ISortApi[size];
        }
    };
}
