/*
 * Immutable list entry for a template, parcelled field by field in the constructor's argument
 * order. Its local zip path is derived, not stored. The MD5 of the download address names a zip
 * under PathUtils.getTemplatePath(), so the same address always maps to the same file, and
 * isExists checks that file.
 */
package com.pelvovik.model.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.base.http.MD5;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;

import java.io.File;

/**
 * 模板 of a list: name, cover, preview video, the zip to download and its size; the zip is kept
 * under the SDK's template folder by the MD5 of its address.
 */
public class TemplateShowInfo implements Parcelable {
    private final String id;
    private final String name;
    private final String cover;
    private final String video;
    private final String file;
    private final int width, height;

    public TemplateShowInfo(String id, String name, String cover, String video, String file, int width, int height) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.video = video;
        this.file = file;
        this.width = width;
        this.height = height;
    }

    protected TemplateShowInfo(Parcel in) {
        // Java evaluates arguments left to right, which matches the order in which writeToParcel
        // writes.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
    }

    public String getFile() {
        return file;
    }

    /** Width over height (portrait 9:16 when unknown). */
    public float getAsp() {
        // Falls back to 9/16 when either side is zero or negative; e.g. 1080 by 1920 gives 0.5625.
        return width > 0 && height > 0 ? width / (float) height : 9 / 16f;
    }

    public String getLocalPath() {
        // Recomputed on every call; nothing is cached, so the result follows the current template
        // folder.
        return new File(PathUtils.getTemplatePath(), MD5.getMD5(file) + ".zip").getPath();
    }

    public boolean isExists() {
        return FileUtils.isExist(getLocalPath());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(video);
        dest.writeString(file);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateShowInfo> CREATOR = new Creator<TemplateShowInfo>() {
        @Override
        public TemplateShowInfo createFromParcel(Parcel in) {
            return new TemplateShowInfo(in);
        }

        @Override
        public TemplateShowInfo[] newArray(int size) {
            return new TemplateShowInfo[size];
        }
    };
}
