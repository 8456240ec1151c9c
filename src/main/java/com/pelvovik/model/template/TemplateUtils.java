package com.pelvovik.model.template;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 动画注册: a downloaded animation gets an id once; the same file keeps its id.
 */
public class TemplateUtils {
    private static final Map<String, RegisteredInfo> sRegistered = new HashMap<>();

    /** Registers the animation's file; false when it is not downloaded. */
    public static synchronized boolean registeredAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPath()) || !FileUtils.isExist(info.getPath())) {
            return false;
        }
        RegisteredInfo registered = sRegistered.get(info.getPath());
        if (registered == null) {
            registered = new RegisteredInfo(sRegistered.size() + 1, info.isKok(), info.isPaintMode());
            sRegistered.put(info.getPath(), registered);
        }
        info.setAnimId(registered.getRegisterId(), registered.isKok());
        return true;
    }

    public static synchronized RegisteredInfo getRegisteredAnim(AnimInfo info) {
        return info == null || info.getPath() == null ? null : sRegistered.get(info.getPath());
    }
}
