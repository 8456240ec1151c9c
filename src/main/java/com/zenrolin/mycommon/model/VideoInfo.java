/*
 * A saved video record that can travel inside a Parcel. The public constructor leaves id at 0
 * until setId assigns one.
 */
package com.zenrolin.mycommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收藏的视频: its id (the row), path and creation time.
 */
public class VideoInfo implements Parcelable {
    private int id;
    private String path;
    private long createTime;

    public VideoInfo(String path, long createTime) {
        this.path = path;
        this.createTime = createTime;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, then path, then
     * createTime. Changing one order without the other corrupts every field after the change.
     */
    protected VideoInfo(Parcel in) {
        id = in.readInt();
        path = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }
}
