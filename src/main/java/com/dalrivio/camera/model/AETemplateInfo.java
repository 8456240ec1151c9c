/*
 * Holds one catalogue template: the list fields filled by AESortModel, and the fields set once its
 * zip is parsed (folder, music, length, size, media counts, pre-processing). It is Parcelable, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. Music
 * travels as its path and is rebuilt on read; downLoading is not parcelled.
 */
package com.dalrivio.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.dalrivio.publik.model.particle.PreProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * AE模板: a template of the catalogue (name, cover, zip url, preview video, the media it takes)
 * and, once its zip is downloaded and parsed, its folder, music, length and pre-processing.
 */
public class AETemplateInfo implements Parcelable {
    private String name;
    private String iconPath;
    private String url;
    private String updatetime;
    private String videoUrl;
    private String zipFile;
    private String dataPath;
    /**
     * Length of the template in milliseconds.
     */
    private int durationMs;
    private Music music;
    /**
     * Cover aspect with its width and height, set together by setCoverAsp.
     */
    private float coverAsp;
    private int width, height;
    /**
     * How many pictures, texts and videos the template takes, set together by setMediaNum.
     */
    private int picNum, textNum, videoNum;
    /**
     * Starts as an empty list, which readTypedList fills and no setter replaces, so it is never
     * null.
     */
    private List<PreProcessInfo> processInfoList = new ArrayList<>();
    /**
     * A runtime flag only; it is not written to the parcel, so a copy read back starts false.
     */
    private boolean downLoading;

    public AETemplateInfo() {
    }

    protected AETemplateInfo(Parcel in) {
        // Each read here must match the order of the writes in writeToParcel.
        name = in.readString();
        iconPath = in.readString();
        url = in.readString();
        updatetime = in.readString();
        videoUrl = in.readString();
        zipFile = in.readString();
        dataPath = in.readString();
        durationMs = in.readInt();
        String musicPath = in.readString();
        // A null path means no music, and a path that Music rejects also leaves music null.
        if (musicPath != null) {
            try {
                music = new Music(musicPath);
            } catch (InvalidArgumentException e) {
                music = null;
            }
        }
        coverAsp = in.readFloat();
        width = in.readInt();
        height = in.readInt();
        picNum = in.readInt();
        textNum = in.readInt();
        videoNum = in.readInt();
        // Fills the existing list with entries built by PreProcessInfo's CREATOR.
        in.readTypedList(processInfoList, PreProcessInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(iconPath);
        dest.writeString(url);
        dest.writeString(updatetime);
        dest.writeString(videoUrl);
        dest.writeString(zipFile);
        dest.writeString(dataPath);
        dest.writeInt(durationMs);
        // Only the music's path is written, or null when there is none.
        dest.writeString(music != null ? music.getMusicPath() : null);
        dest.writeFloat(coverAsp);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(picNum);
        dest.writeInt(textNum);
        dest.writeInt(videoNum);
        // Written as a typed list, so it is read back with readTypedList.
        dest.writeTypedList(processInfoList);
    }

    @Override
    public int describeContents() {
        // 0, as the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /** The zip's address. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    /** The unpacked template's folder; empty until it is downloaded and parsed. */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public List<PreProcessInfo> getProcessInfoList() {
        // Returns the held list itself, not a copy, so callers add to it directly.
        return processInfoList;
    }

    /** width / height of the cover. */
    public void setCoverAsp(float coverAsp, int width, int height) {
        // The aspect, width and height are stored as given, without being checked against each
        // other.
        this.coverAsp = coverAsp;
        this.width = width;
        this.height = height;
    }

    public float getCoverAsp() {
        return coverAsp;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** How many pictures, texts and videos the template takes. */
    public void setMediaNum(int picNum, int textNum, int videoNum) {
        this.picNum = picNum;
        this.textNum = textNum;
        this.videoNum = videoNum;
    }

    public int getPicNum() {
        return picNum;
    }

    public int getTextNum() {
        return textNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }
}
