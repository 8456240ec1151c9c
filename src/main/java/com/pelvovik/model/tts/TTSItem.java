/*
 * Holds one text-to-speech voice choice and lets it travel through Android Parcels. The choice is
 * made of an engine type, a sort id, a short name, a locale, a speed and a pitch. A Parcel carries
 * no field names, so writeToParcel and readFromParcel must list the fields in the same order. Both
 * CREATOR and copy rely on that pairing.
 */
package com.pelvovik.model.tts;

import android.os.Parcel;
import android.os.Parcelable;

public class TTSItem implements Parcelable {
    private static final String TAG = "TTSItem";

    /**
     * The no-arg constructor keeps these defaults: type "none", speed 1 and pitch 0.5, with the
     * three ids null; the parcel path overwrites all six.
     */
    private String mTtsType = "none";
    private String mSortId;//保存分类ID
    private String mShortName;//短名字
    private String mLocale;//保存区域信息
    private float mSpeed = 1f;//保存语速
    private float mPitch = 0.5f;//保存音调

    public TTSItem() {
    }

    public TTSItem(String ttsType, String sortId, String shortName, String locale, float speed, float pitch) {
        mTtsType = ttsType;
        mSortId = sortId;
        mShortName = shortName;
        mLocale = locale;
        mSpeed = speed;
        mPitch = pitch;
    }

    /**
     * Reads all six fields from the parcel's current position, so the parcel must already be
     * positioned at this item's first string.
     */
    protected TTSItem(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<TTSItem> CREATOR = new Creator<TTSItem>() {
        @Override
        public TTSItem createFromParcel(Parcel in) {
            return new TTSItem(in);
        }

        @Override
        public TTSItem[] newArray(int size) {
            return new TTSItem[size];
        }
    };

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String mLocale) {
        this.mLocale = mLocale;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float mSpeed) {
        this.mSpeed = mSpeed;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float mPitch) {
        this.mPitch = mPitch;
    }

    public String getTtsType() {
        return mTtsType;
    }

    public void setTtsType(String mTtsType) {
        this.mTtsType = mTtsType;
    }

    public String getSortId() {
        return mSortId;
    }

    public void setSortId(String mSortId) {
        this.mSortId = mSortId;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    /**
     * Changes only the voice identity fields; type, speed and pitch keep their current values.
     */
    public void setTTS(String sortId, String shortName, String locale) {
        mSortId = sortId;
        mShortName = shortName;
        mLocale = locale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Deep copy by a Parcel round trip: write every field, rewind to position 0, read into a fresh
     * item, then return the Parcel to its pool. Without the rewind, the read would start past the
     * written data.
     */
    public TTSItem copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TTSItem impl = new TTSItem();
        impl.readFromParcel(parcel);
        parcel.recycle();
        return impl;
    }

    @Override
    public String toString() {
        // Omits mSortId and mPitch, and prints Object's identity hashCode, since this class does
        // not override it; two copies therefore print different hashes.
        return "TTSItem{" +
                " hash='" + hashCode() +
                "', mTtsType='" + mTtsType + '\'' +
                ", mTtsShortName='" + mShortName + '\'' +
                ", mTTSLocale='" + mLocale + '\'' +
                ", mSpeed=" + mSpeed +
                '}';
    }

    private void readFromParcel(Parcel parcel) {
        //必须按writeToParcel的顺序读出
        mTtsType = parcel.readString();
        mSortId = parcel.readString();
        mShortName = parcel.readString();
        mLocale = parcel.readString();
        mSpeed = parcel.readFloat();
        mPitch = parcel.readFloat();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // 顺序尽量与属性定义的一致
        parcel.writeString(mTtsType);
        parcel.writeString(mSortId);
        parcel.writeString(mShortName);
        parcel.writeString(mLocale);
        parcel.writeFloat(mSpeed);
        parcel.writeFloat(mPitch);
    }
}
