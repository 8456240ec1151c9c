package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.api.IShortVideoInfo;

/**
 * 草稿: what the drafts list shows of one saved edit.
 */
public class ShortVideoInfoImp implements IShortVideoInfo, Parcelable {
    private int id;
    private int type;
    private String name;
    private String cover;
    private float duration;
    private int sceneNum;
    private int musicNum;
    private long updateTime;

    public ShortVideoInfoImp(String name, String cover, float duration, int sceneNum, int musicNum) {
        this.name = name;
        this.cover = cover;
        this.duration = duration;
        this.sceneNum = sceneNum;
        this.musicNum = musicNum;
        this.updateTime = System.currentTimeMillis();
    }

    protected ShortVideoInfoImp(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        cover = in.readString();
        duration = in.readFloat();
        sceneNum = in.readInt();
        musicNum = in.readInt();
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeFloat(duration);
        dest.writeInt(sceneNum);
        dest.writeInt(musicNum);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortVideoInfoImp> CREATOR = new Creator<ShortVideoInfoImp>() {
        @Override
        public ShortVideoInfoImp createFromParcel(Parcel in) {
            return new ShortVideoInfoImp(in);
        }

        @Override
        public ShortVideoInfoImp[] newArray(int size) {
            return new ShortVideoInfoImp[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** 0: the editor's drafts */
    public int getType() {
        return type;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getSceneNum() {
        return sceneNum;
    }

    @Override
    public int getMusicNum() {
        return musicNum;
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
