package com.pelvovik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.manager.TemplateManager;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Function;

/**
 * The editor behind the licence check: a template as the pager downloads it, the book editor as the
 * pager opens it, and finding the views of the panel on screen.
 */
public abstract class EditorTest extends AppTest {
    /** The app's main screen, once openBook started it. */
    protected MainActivity main;

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The template zip of the catalogue item, downloaded as the pager does. */
    protected String download(String id) throws Exception {
        File zip = new File(app.getCacheDir(), id + ".zip");
        try (InputStream in = new URL("http://sdk.catalogue.example/template/" + id + ".zip").openStream();
             FileOutputStream out = new FileOutputStream(zip)) {
            in.transferTo(out);
        }
        return zip.getPath();
    }

    /** The app started, the book template chosen in the pager, and its editor shown restored. */
    protected BookVideoActivity openBook(String id) throws Exception {
        grantStorage();
        main = startApp();
        boolean[] ok = new boolean[1];
        TemplateManager.getInstance().setLocalPath(download(id), result -> ok[0] = result);
        assertTrue(ok[0]);
        return awaitRestored(Robolectric.buildActivity(BookVideoActivity.class).setup().get());
    }

    protected static BookVideoActivity awaitRestored(BookVideoActivity book) {
        waitFor(() -> book.findViewById(R.id.mask).getVisibility() == View.GONE);
        settle();
        return book;
    }

    /** The shown view with the id (hidden panels keep theirs). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static <T extends View> T shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** A small picture in the app's files. */
    protected String png(String name) throws java.io.IOException {
        File file = new File(app.getExternalFilesDir(null), name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The device's media store answering each query with the rows for its address. */
    protected static void deviceMedia(Function<Uri, Cursor> rows) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows.apply(u); }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** The shown list with the id, once it has items. */
    protected static RecyclerView list(Activity activity, int id) {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> (found[0] = shown(activity, id)) != null && found[0].getAdapter().getItemCount() > 0);
        return laidOut(found[0]);
    }

    /** The first shown list in root, once it has items. */
    protected static RecyclerView list(View root) {
        RecyclerView[] found = new RecyclerView[1];
        waitFor(() -> (found[0] = firstList(root)) != null && found[0].getAdapter() != null
                && found[0].getAdapter().getItemCount() > 0);
        return laidOut(found[0]);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static RecyclerView firstList(View root) {
        if (root instanceof RecyclerView && root.isShown()) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void clickItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }
}
