/*
 * A recording's path and display name, which can be passed in a Parcel to the audio-to-text
 * screen.
 */
package com.pelvovik.demo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 录音: a recording's file and name.
 */
public class RecordAudioInfo implements Parcelable {
    private final String path;
    private final String name;

    public RecordAudioInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the path and then the name. This order must match writeToParcel, or the two fields
     * swap.
     */
    protected RecordAudioInfo(Parcel in) {
        this(in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordAudioInfo> CREATOR = new Creator<RecordAudioInfo>() {
        @Override
        public RecordAudioInfo createFromParcel(Parcel in) {
            return new RecordAudioInfo(in);
        }

        @Override
        public RecordAudioInfo[] newArray(int size) {
            return new RecordAudioInfo[size];
        }
    };
}
