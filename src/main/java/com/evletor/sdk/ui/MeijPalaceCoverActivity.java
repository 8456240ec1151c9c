/*
 * Cuts a handed-in picture into a nine-tile grid. onCreate shows the centred largest square whose
 * side is a multiple of three. save splits that shown square into tiles and writes them as
 * palace_1 to palace_9, with one toast for the whole batch.
 */
package com.evletor.sdk.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.evletor.sdk.util.ImageUtils;

/**
 * 宫格封面: the picture's centre square cut into nine equal tiles (3 x 3), saved in reading order
 * for a nine-picture post.
 */
public class MeijPalaceCoverActivity extends MeijBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("宫格封面");
        Bitmap picture = handedIn("imgUrl");
        if (picture == null) {
            return;
        }
        if (Math.min(picture.getWidth(), picture.getHeight()) < 3) {
            toast("图片太小，分不成九宫格");
            return;
        }
        // Rounding the side down to a multiple of three keeps the tiles equal: a 1000x800 picture
        // gives side 798, offsets 101 and 1, and tiles of 266.
        int side = Math.min(picture.getWidth(), picture.getHeight()) / 3 * 3;
        show(null, Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side));
    }

    /** The nine tiles, row by row. */
    private static Bitmap[] tiles(Bitmap square) {
        int tile = square.getWidth() / 3;
        Bitmap[] tiles = new Bitmap[9];
        for (int i = 0; i < 9; i++) {
            tiles[i] = Bitmap.createBitmap(square, i % 3 * tile, i / 3 * tile, tile, tile);
        }
        return tiles;
    }

    @Override
    protected void save() {
        if (mResult == null) {
            toast("请先选择图片");
            return;
        }
        boolean ok = true;
        Bitmap[] tiles = tiles(mResult);
        for (int i = 0; i < tiles.length; i++) {
            // Every tile is attempted even after a failure; ok becomes false if any single save
            // fails.
            ok &= ImageUtils.save(this, tiles[i], "palace_" + (i + 1), Bitmap.CompressFormat.PNG, 100) != null;
        }
        saved(ok);
    }
}
