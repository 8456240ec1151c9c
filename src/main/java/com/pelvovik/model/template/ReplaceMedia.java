/*
 * Describes one replaceable slot of a template. Its kind, lock, length in ms and group are fixed,
 * while text, cover, extra texts and the chosen media's path can change. The media object itself
 * is not parcelled: only its path travels, and getMediaObject rebuilds the object from that path
 * on demand. Enums are written as ordinals, so the reading constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.pelvovik.model.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * 模板素材位: one slot of a template (its kind, lock and length in ms) and the media put in it.
 */
public class ReplaceMedia implements Parcelable {
    private final ReplaceType mediaType;
    private final LockingType lockingType;
    private final int duration;
    private final int group;
    private String text;
    private String cover;
    private String path;
    /**
     * After unparcelling this is null until getMediaObject rebuilds it from path.
     */
    private transient MediaObject mediaObject;
    private final ArrayList<String> addTextList = new ArrayList<>();

    public ReplaceMedia(ReplaceType mediaType, LockingType lockingType, int duration, int group) {
        this.mediaType = mediaType;
        this.lockingType = lockingType;
        this.duration = duration;
        this.group = group;
    }

    protected ReplaceMedia(Parcel in) {
        // Ordinals index values(), so reordering the constants of either enum breaks parcels
        // written before the change.
        mediaType = ReplaceType.values()[in.readInt()];
        lockingType = LockingType.values()[in.readInt()];
        duration = in.readInt();
        group = in.readInt();
        text = in.readString();
        cover = in.readString();
        path = in.readString();
        // Fills the final list in place rather than replacing it.
        in.readStringList(addTextList);
    }

    public ReplaceType getMediaType() {
        return mediaType;
    }

    public LockingType getLockingType() {
        return lockingType;
    }

    /** Whether the slot only takes one kind of media. */
    public boolean isLocking() {
        return lockingType != LockingType.LockingNone;
    }

    /** ms */
    public int getDuration() {
        return duration;
    }

    public int getGroup() {
        return group;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<String> getAddTextList() {
        return addTextList;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPath() {
        return path;
    }

    /** The media in the slot (made from its file on first use), or null. */
    public MediaObject getMediaObject() {
        if (mediaObject == null && !TextUtils.isEmpty(path)) {
            // A failed build is logged and leaves the field null, so the next call tries again.
            try {
                mediaObject = new MediaObject(path);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
        // The path follows the media so that parcelling keeps the choice; passing null clears
        // both.
        path = mediaObject == null ? null : mediaObject.getMediaPath();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(lockingType.ordinal());
        dest.writeInt(duration);
        dest.writeInt(group);
        dest.writeString(text);
        dest.writeString(cover);
        dest.writeString(path);
        dest.writeStringList(addTextList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplaceMedia> CREATOR = new Creator<ReplaceMedia>() {
        @Override
        public ReplaceMedia createFromParcel(Parcel in) {
            return new ReplaceMedia(in);
        }

        @Override
        public ReplaceMedia[] newArray(int size) {
            return new ReplaceMedia[size];
        }
    };
}
