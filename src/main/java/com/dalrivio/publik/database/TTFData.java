package com.dalrivio.publik.database;

/**
 * 字体的本地记录
 */
public class TTFData extends SdkData {
    private static TTFData instance;

    public static TTFData getInstance() {
        if (instance == null) {
            instance = new TTFData();
        }
        return instance;
    }

    private TTFData() {
        super("ttfdata.db");
    }

    @Override
    public void close() {
        super.close();
        instance = null;
    }
}
