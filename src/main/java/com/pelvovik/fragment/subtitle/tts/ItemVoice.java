/*
 * Carries one voice across parcels and turns it into speech settings. The parcel constructor reads
 * the three strings in the order writeToParcel writes them: name, shortName, locale. Changing one
 * order without the other swaps the fields.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.tts.TTSItem;

/**
 * 音色: a voice's name, its service name (shortName) and language.
 */
public class ItemVoice implements Parcelable {
    private final String name;
    private final String shortName;
    private final String locale;

    public ItemVoice(String name, String shortName, String locale) {
        this.name = name;
        this.shortName = shortName;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLocale() {
        return locale;
    }

    /** The voice's speech settings (normal speed and pitch). */
    public TTSItem toTTSItem() {
        // The locale fills both the language slot and the last string slot. Speed 1 and pitch 0.5
        // match the normal values that TTSHandler resets to.
        return new TTSItem("edge_tts_language", locale, shortName, locale, 1f, 0.5f);
    }

    protected ItemVoice(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(locale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemVoice> CREATOR = new Creator<ItemVoice>() {
        @Override
        public ItemVoice createFromParcel(Parcel in) {
            return new ItemVoice(in);
        }

        @Override
        public ItemVoice[] newArray(int size) {
            return new ItemVoice[size];
        }
    };
}
