/*
 * A music track as a path, a name and a volume, passed between screens through a Parcel. MusicType
 * tells the host where to fetch the track from.
 */
package com.pelvovik.demo.text.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 配乐 of the text-animation video: the sound file, its name and its volume (0..100); MusicType
 * says where a music is fetched from.
 */
public class MusicInfo implements Parcelable {
    public enum MusicType {NETWORK, LOCAL, VIDEO}

    private final String path;
    private final String name;
    /**
     * Starts at full volume, 100. setVolume stores any value it is given without clamping it.
     */
    private int volume = 100;

    public MusicInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Reads the path, then the name, then the volume, the same order writeToParcel writes them.
     * Changing either method alone breaks the round trip.
     */
    protected MusicInfo(Parcel in) {
        this(in.readString(), in.readString());
        volume = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(volume);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
