/*
 * Lazily created single holder of the effect database file effectdata.db.
 */
package com.dalrivio.publik.database;

/**
 * 特效的本地记录
 */
public class EffectData extends SdkData {
    private static EffectData instance;

    public static EffectData getInstance() {
        if (instance == null) {
            instance = new EffectData();
        }
        return instance;
    }

    private EffectData() {
        super("effectdata.db");
    }

    @Override
    public void close() {
        super.close();
        // After closing, the next getInstance builds a new holder whose helper is null until
        // initilize runs again.
        instance = null;
    }
}
