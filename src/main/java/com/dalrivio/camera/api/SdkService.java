/*
 * Keeps the network and camera configurations in memory and stores each one in the app's shared
 * preferences as a parcel string under its own key. The constructor restores both from storage and
 * falls back to builder defaults when nothing readable is stored. initConfiguration writes new
 * values to storage and to memory, while reset clears storage only.
 */
package com.dalrivio.camera.api;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.ui.AppConfiguration;

public final class SdkService {

    private NetWorkConfiguration mNetConfig;
    private CameraConfiguration mCameraConfig;

    /**
     * Package-private, so instances are created only from within this package.
     */
    SdkService() {
        mNetConfig = restoreObject(AppConfiguration.getSharedPreferences(), "vecamera_net_configuration_key",
                new NetWorkConfiguration.Builder().get(), NetWorkConfiguration.CREATOR);
        mCameraConfig = restoreObject(AppConfiguration.getSharedPreferences(), "vecamera_camera_configuration_key",
                new CameraConfiguration.Builder().get(), CameraConfiguration.CREATOR);

    }

    public static <T extends Parcelable> boolean saveObject(SharedPreferences sp, String key, T object) {
        if (sp == null) {
            return false;
        }
        // A null object deletes the key and reports false, which is how reset and
        // initConfiguration with null clear stored values.
        if (object == null) {
            sp.edit().remove(key).commit();
            return false;
        }

        SharedPreferences.Editor editor = sp.edit();
        String strConfigs = ParcelableUtils.toParcelStr(object);
        editor.putString(key, strConfigs);
        // commit writes synchronously, so the value is stored by the time this returns.
        editor.commit();
        return true;
    }

    /**
     * @deprecated use {@link #restoreObject(SharedPreferences, String, Parcelable, Parcelable.Creator)}
     */
    @Deprecated
    public static <T extends Parcelable> T restoreObject(SharedPreferences sp, String key, T defValue) {
        // Passes a null creator, so this always returns defValue.
        return restoreObject(sp, key, defValue, null);
    }

    public static <T extends Parcelable> T restoreObject(SharedPreferences sp, String key, T defValue, Parcelable.Creator<T> creator) {
        if (sp == null || creator == null) {
            return defValue;
        }
        // A missing key reads as an empty string; whenever parsing yields null, the default is
        // used.
        String strConfig = sp.getString(key, "");
        T object = ParcelableUtils.toParcelObj(strConfig, creator);
        if (object == null) {
            object = defValue;
        }
        return object;
    }

    public void initConfiguration(NetWorkConfiguration serverConfiguration,
                                  CameraConfiguration cameraConfiguration) {
        // Saving runs even for null, which removes the stored value, but a null argument keeps the
        // current in-memory config.
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_net_configuration_key", serverConfiguration);
        if (serverConfiguration != null) {
            mNetConfig = serverConfiguration;
        }
        // The camera configuration is then saved and applied the same way.
        initConfiguration(cameraConfiguration);
    }

    public void initConfiguration(CameraConfiguration configuration) {
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_camera_configuration_key", configuration);
        if (configuration != null) {
            mCameraConfig = configuration;
        }
    }

    public CameraConfiguration getCameraConfig() {
        return mCameraConfig;
    }

    public NetWorkConfiguration getNetConfig() {
        return mNetConfig;
    }

    /**
     * Only storage is cleared; the in-memory configs stay until a new instance restores the
     * defaults.
     */
    public void reset() {
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_net_configuration_key", null);
        saveObject(AppConfiguration.getSharedPreferences(), "vecamera_camera_configuration_key", null);
    }

}
