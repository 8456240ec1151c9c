package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alvaza.internal.editor.MediaProbe;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The editor's part-B panels as the book editor hosts them. */
public class EditPanelsTest extends EditorTest {

    private static String musicShown(BookVideoActivity book) {
        waitFor(() -> !book.findViewById(R.id.musicfragment).isShown());
        return ((TextView) shown(book, R.id.tv_music_path)).getText().toString();
    }

    /** 本地音乐 lists the device's songs; 提取音乐 takes the sound of a picked video. */
    @Test
    public void addsLocalMusicAndTheSoundOfAVideo() throws Exception {
        BookVideoActivity book = openBook("book_grow");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        String song = new File(app.getExternalFilesDir(null), "song.m4a").getPath();
        MediaProbe.write(song, 8000, 0, 0, true, null);
        MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION});
        songs.addRow(new Object[]{"我的歌", song, 8000L});
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return songs; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        book.findViewById(R.id.rl_music_bg).performClick();
        settle();
        shown(book, R.id.tv_add_music).performClick();
        settle();
        shown(book, R.id.tv_local_music).performClick();
        clickItem(list(book, R.id.rv_local_music), 0);
        assertEquals("我的歌", musicShown(book));

        shown(book, R.id.tv_close_path).performClick();
        settle();
        shown(book, R.id.tv_add_music).performClick();
        settle();
        shown(book, R.id.tv_local_music).performClick();
        settle();
        shown(book, R.id.tv_extract).performClick();
        String video = new File(app.getExternalFilesDir(null), "v.mp4").getPath();
        MediaProbe.write(video, 4000, 640, 360, true, null);
        Intent album = shadowOf(book).getNextStartedActivityForResult().intent;
        shadowOf(book).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("album_result", new ArrayList<>(List.of(video))));
        Intent extractIntent = shadowOf(book).getNextStartedActivityForResult().intent;
        ExtractAudioActivity extract = Robolectric.buildActivity(ExtractAudioActivity.class, extractIntent).setup().get();
        extract.findViewById(R.id.tv_sure).performClick();
        waitFor(extract::isFinishing);
        shadowOf(book).receiveResult(extractIntent, Activity.RESULT_OK, shadowOf(extract).getResultIntent());
        assertEquals(new File(shadowOf(extract).getResultIntent().getStringExtra("album_result")).getName(), musicShown(book));
    }
}
