/*
 * Builds a snapshot of gallery media. makeImageList queries MediaStore's external images, videos
 * or both, as the ImageListParam chooses, into path and date-added pairs. It merges those pairs
 * and sorts them newest first. The returned IImageList reads only that in-memory list, so later
 * gallery changes need a new call.
 */
package com.alvaza.base.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's pictures and videos, newest first, from MediaStore.
 */
public class ImageManager {
    /** Which media to list. */
    public static class ImageListParam {
        final boolean photos, videos;

        ImageListParam(boolean photos, boolean videos) {
            this.photos = photos;
            this.videos = videos;
        }
    }

    public interface IImageList {
        int getCount();

        /** Null past the end. */
        IImage getImageAt(int index);
    }

    public static ImageListParam allPhotos(boolean external, boolean sortDescending) {
        return new ImageListParam(true, false);
    }

    public static ImageListParam allVideos(boolean external, boolean sortDescending) {
        return new ImageListParam(false, true);
    }

    public static ImageListParam allMedia(boolean external, boolean sortDescending) {
        return new ImageListParam(true, true);
    }

    public static IImageList makeImageList(ContentResolver resolver, ImageListParam param) {
        // Each entry is {DATA path, DATE_ADDED as a decimal string}; the string is parsed back to
        // a long for sorting.
        final List<String[]> items = new ArrayList<>();
        if (param.photos) {
            query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items);
        }
        if (param.videos) {
            query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, items);
        }
        // Comparing b before a gives descending order across both media kinds: an item added at
        // 1700 sorts ahead of one added at 1600.
        java.util.Collections.sort(items, (a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        return new IImageList() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public IImage getImageAt(int index) {
                if (index < 0 || index >= items.size()) {
                    return null;
                }
                final String path = items.get(index)[0];
                // IImage has a single method, so a lambda returning the captured path serves as
                // the item.
                return () -> path;
            }
        };
    }

    private static void query(ContentResolver resolver, Uri uri, List<String[]> items) {
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED},
                null, null, null)) {
            // A null cursor lists nothing. If the query throws, any rows already added stay in
            // items.
            while (c != null && c.moveToNext()) {
                items.add(new String[]{c.getString(0), String.valueOf(c.getLong(1))});
            }
        } catch (RuntimeException e) {
            // no gallery access: nothing listed
        }
    }
}
