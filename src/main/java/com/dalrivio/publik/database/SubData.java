/*
 * Lazily created single holder of the subtitle style database file subdata.db.
 */
package com.dalrivio.publik.database;

/**
 * 字幕样式的本地记录
 */
public class SubData extends SdkData {
    private static SubData instance;

    public static SubData getInstance() {
        if (instance == null) {
            instance = new SubData();
        }
        return instance;
    }

    private SubData() {
        super("subdata.db");
    }

    @Override
    public void close() {
        super.close();
        // After closing, the next getInstance builds a new holder that needs initilize again.
        instance = null;
    }
}
