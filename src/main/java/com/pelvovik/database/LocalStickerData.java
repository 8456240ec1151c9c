package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.PathUtils;

import java.io.File;

/**
 * 本地贴纸: pictures the user made stickers of; each is copied into the local sticker folder, which
 * the favourites page lists.
 */
public class LocalStickerData extends StickerData {
    private static final LocalStickerData INSTANCE = new LocalStickerData();

    private LocalStickerData() {
        super("sticker_local");
    }

    public static LocalStickerData getInstance() {
        return INSTANCE;
    }

    @Override
    public void replace(StyleInfo item) {
        File local = new File(PathUtils.getRdStickerLocal(), new File(item.mlocalpath).getName());
        if (!local.exists()) {
            com.pelvovik.utils.FileUtils.syncCopyFile(new File(item.mlocalpath), local, null);
        }
        super.replace(item);
    }
}
