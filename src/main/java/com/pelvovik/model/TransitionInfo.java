package com.pelvovik.model;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 转场 resource: id, icon, name, its unzipped folder and, once read (setJson), the length from
 * the folder's config.json.
 */
public class TransitionInfo {
    private final String id;
    private final String icon;
    private final String name;
    private final String path;
    private float duration;

    public TransitionInfo(String id, String icon, String name, String path, float duration) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /** Seconds; 0 when unknown. */
    public float getDuration() {
        return duration;
    }

    /** Reads config.json of the folder (its "duration"); false when there is none. */
    public boolean setJson() {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path, "config.json").toPath()),
                    StandardCharsets.UTF_8));
            duration = (float) json.optDouble("duration", duration);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
