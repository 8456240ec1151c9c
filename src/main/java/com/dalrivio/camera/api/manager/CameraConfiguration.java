/*
 * Holds recording settings as public fields and carries them between components as a Parcelable.
 * The constructor is private, so instances come from Builder or, when unparceling, from CREATOR.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because the
 * parcel stores values without names. A new field has to be added at the same place in both.
 */
package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 录制配置. Times are in seconds; a video maximum of 0 means no cap. UI types: 0 general (with
 * the aspect menu), 1 square, 2 full screen, 3 with the 15 s MV entry, 4 and 5 AE template.
 */
public class CameraConfiguration implements Parcelable {
    public int cameraUIType = 0;
    public int videoMaxTime = 0;
    public int videoMinTime = 0;
    public int cameraMVMaxTime = 15;
    public int cameraMVMinTime = 0;
    public boolean enableMultiMerge = true;
    public boolean enableMultiRecordSaveToAlbum = false;
    public boolean isSaveToAlbum = false;
    public boolean dafaultRearCamera = false;
    public boolean audioMute = false;
    public int recordVideoKeyFrameTime = 1;
    public int recordVideoFrameRate = 25;

    private CameraConfiguration() {
    }

    /**
     * Booleans travel as ints, 1 for true, and any nonzero value reads back as true.
     */
    protected CameraConfiguration(Parcel in) {
        cameraUIType = in.readInt();
        videoMaxTime = in.readInt();
        videoMinTime = in.readInt();
        cameraMVMaxTime = in.readInt();
        cameraMVMinTime = in.readInt();
        enableMultiMerge = in.readInt() != 0;
        enableMultiRecordSaveToAlbum = in.readInt() != 0;
        isSaveToAlbum = in.readInt() != 0;
        dafaultRearCamera = in.readInt() != 0;
        audioMute = in.readInt() != 0;
        recordVideoKeyFrameTime = in.readInt();
        recordVideoFrameRate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraUIType);
        dest.writeInt(videoMaxTime);
        dest.writeInt(videoMinTime);
        dest.writeInt(cameraMVMaxTime);
        dest.writeInt(cameraMVMinTime);
        dest.writeInt(enableMultiMerge ? 1 : 0);
        dest.writeInt(enableMultiRecordSaveToAlbum ? 1 : 0);
        dest.writeInt(isSaveToAlbum ? 1 : 0);
        dest.writeInt(dafaultRearCamera ? 1 : 0);
        dest.writeInt(audioMute ? 1 : 0);
        dest.writeInt(recordVideoKeyFrameTime);
        dest.writeInt(recordVideoFrameRate);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public int getRecordVideoFrameRate() {
        return recordVideoFrameRate;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<CameraConfiguration> CREATOR = new Creator<CameraConfiguration>() {
        @Override
        public CameraConfiguration createFromParcel(Parcel in) {
            return new CameraConfiguration(in);
        }

        @Override
        public CameraConfiguration[] newArray(int size) {
            return new CameraConfiguration[size];
        }
    };

    public static class Builder {
        /**
         * Builder has no setters: callers change the public fields on the object that get returns,
         * and every get returns that same object.
         */
        private final CameraConfiguration mConfig = new CameraConfiguration();

        public CameraConfiguration get() {
            return mConfig;
        }
    }
}
