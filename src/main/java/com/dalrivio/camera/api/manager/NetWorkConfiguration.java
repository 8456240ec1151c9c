package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网络资源配置: where the camera's catalogues are asked for (categories at mTypeUrl, the items of
 * a category at mSoundUrl for music and mAppDataUrl for filters and templates). The defaults are
 * the SDK catalogue.
 */
public class NetWorkConfiguration implements Parcelable {
    public String mTypeUrl = "http://sdk.catalogue.example/api/type";
    public String mSoundUrl = "http://sdk.catalogue.example/api/data";
    public String mAppDataUrl = "http://sdk.catalogue.example/api/data";

    private NetWorkConfiguration() {
    }

    protected NetWorkConfiguration(Parcel in) {
        mTypeUrl = in.readString();
        mSoundUrl = in.readString();
        mAppDataUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTypeUrl);
        dest.writeString(mSoundUrl);
        dest.writeString(mAppDataUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetWorkConfiguration> CREATOR = new Creator<NetWorkConfiguration>() {
        @Override
        public NetWorkConfiguration createFromParcel(Parcel in) {
            return new NetWorkConfiguration(in);
        }

        @Override
        public NetWorkConfiguration[] newArray(int size) {
            return new NetWorkConfiguration[size];
        }
    };

    public static class Builder {
        private final NetWorkConfiguration mConfig = new NetWorkConfiguration();

        public NetWorkConfiguration get() {
            return mConfig;
        }
    }
}
