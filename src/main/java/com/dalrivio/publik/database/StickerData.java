/*
 * Lazily created single holder of the sticker database file stickerdata.db.
 */
package com.dalrivio.publik.database;

/**
 * 贴纸的本地记录
 */
public class StickerData extends SdkData {
    private static StickerData instance;

    public static StickerData getInstance() {
        if (instance == null) {
            instance = new StickerData();
        }
        return instance;
    }

    private StickerData() {
        super("stickerdata.db");
    }

    @Override
    public void close() {
        super.close();
        // After closing, the next getInstance builds a new holder that needs initilize again.
        instance = null;
    }
}
