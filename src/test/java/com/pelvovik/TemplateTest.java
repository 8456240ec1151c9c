/*
 * Drives the template feature on the app's own screens: the home tab's grid, the pager that opens
 * from it, and using a template through to an exported file. Each test grants storage, starts the
 * main screen, and waits on the grid through grid(). openPager waits until two pages of six are
 * in, clicks the first template, and builds the pager from the intent that click started. The
 * tests then check the pager's paging, its download-then-use button and its search. The last test
 * follows a template through the media picker and reads the export's embedded description back
 * with MediaProbe.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.internal.editor.MediaProbe;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.activity.TemplateDetailActivity;
import com.pelvovik.model.template.TemplateShowInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenrolin.jianying.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.Supplier;

/** The template home tab, the template pager it opens, and using an AE template. */
public class TemplateTest extends EditorTest {

    /** The home tab's grid once its first page came (as laid out on the screen). */
    private static RecyclerView grid(MainActivity main) {
        // The one-element array lets the lambda store the view it finds, because a lambda can only
        // capture effectively final locals. The wait ends once the grid is shown, holds items, and
        // has a holder bound at position 0 that can be clicked.
        RecyclerView[] grid = new RecyclerView[1];
        waitFor(() -> (grid[0] = shown(main, com.zenrolin.jianying.R.id.recyclerView)) != null
                && grid[0].getAdapter().getItemCount() > 0 && grid[0].findViewHolderForAdapterPosition(0) != null);
        return grid[0];
    }

    /** The home tab's first template opens the pager over the templates loaded (two pages). */
    private TemplateDetailActivity openPager(MainActivity main) {
        RecyclerView grid = grid(main);
        // Twelve items means two pages of six arrived; clicking earlier would give the pager fewer
        // templates than the counts the pager test asserts.
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        clickItem(grid, 0);
        // nextStarted fails the test unless the click started TemplateDetailActivity, then builds
        // that screen from the same intent.
        return nextStarted(main, TemplateDetailActivity.class);
    }

    @Test
    public void homeTabListsRefreshesLoadsMoreAndOpensThePager() {
        grantStorage();
        MainActivity main = startApp();
        RecyclerView grid = grid(main);
        // the fourth template coming into view loads the next page of 热门 (six a page)
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        SmartRefreshLayout refresh = main.findViewById(com.zenrolin.jianying.R.id.swppRefresh);
        // The refresh must actually start; the wait below lets it run to its end before the grid
        // is read.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> !refresh.isRefreshing());
        // After the refresh the grid holds at least one page of six, whether or not the next page
        // has loaded again yet.
        assertTrue(grid.getAdapter().getItemCount() >= 6);

        clickItem(grid, 0);
        TemplateDetailActivity pager = nextStarted(main, TemplateDetailActivity.class);
        // The pager opens on the grid's first template, so its page shows that template's name.
        assertEquals("成长相册", ((TextView) shown(pager, R.id.tv_name)).getText().toString());
    }

    @Test
    public void pagerPagesSearchesAndDownloads() {
        grantStorage();
        MainActivity main = startApp();
        TemplateDetailActivity pager = openPager(main);
        RecyclerView pages = pager.findViewById(R.id.rv_detail);
        // the home tab had loaded two pages; the pager goes on with the third (plus its footer)
        assertEquals(12 + 1, pages.getAdapter().getItemCount());
        // Scrolling to position 12, the footer, is what asks for the third page.
        pages.scrollToPosition(12);
        // Reaching 14 + 1 means the third page added two templates after the first twelve.
        waitFor(() -> pages.getAdapter().getItemCount() == 14 + 1);

        pages.scrollToPosition(0);
        settle();
        TextView use = shown(pager, R.id.tv_use);
        // Before the download, page 0's button carries the download label; clicking it fetches the
        // zip, after which the label turns to the use label.
        assertEquals("下载模板", use.getText().toString());
        use.performClick();
        waitFor(() -> "使用模板".contentEquals(((TextView) shown(pager, R.id.tv_use)).getText()));
        // The download is checked through a record that carries only the first template's zip URL,
        // with every other field null or 0.
        TemplateShowInfo first = new TemplateShowInfo(null, null, null, null,
                "http://sdk.catalogue.example/template/book_grow.zip", 0, 0);
        assertTrue(first.isExists());

        pager.findViewById(R.id.tvSearch).performClick();
        TextView search = pager.findViewById(R.id.etSearch);
        // An empty search only raises the prompt toast; settle lets that toast be shown before it
        // is read.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search.setText("相册");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = list(pager.findViewById(R.id.searchDataLayout));
        // The query matches three templates; the third opens another pager that shows its own
        // name.
        assertEquals(3, found.getAdapter().getItemCount());
        clickItem(found, 2);
        TemplateDetailActivity results = nextStarted(pager, TemplateDetailActivity.class);
        assertEquals("宝宝相册", ((TextView) shown(results, R.id.tv_name)).getText().toString());
    }

    @Test
    public void usesAnAeTemplateWithPickedMediaAndExports() throws Exception {
        grantStorage();
        MainActivity main = startApp();
        TemplateDetailActivity pager = openPager(main);
        RecyclerView pages = pager.findViewById(R.id.rv_detail);
        // Page 1 has not been downloaded here, so its first click fetches the template and the
        // second one uses it.
        pages.scrollToPosition(1);
        settle();
        // each change of the page binds it anew to one of two holders, so its button is looked up each time
        Supplier<TextView> use = () -> {
            RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(1);
            // Yields null while no holder is bound to position 1, which the wait below tolerates.
            return page == null ? null : page.itemView.findViewById(R.id.tv_use);
        };
        use.get().performClick();
        waitFor(() -> use.get() != null && "使用模板".contentEquals(use.get().getText()));
        // With the template now present, the click opens the album for a result instead of
        // downloading.
        use.get().performClick();
        settle();
        // The request intent is kept so the picker can be built from it and its result returned
        // for the same request.
        Intent album = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
        // the album: the video (the newest) picked first, then the picture; each goes to its kind's slot
        File dir = app.getExternalFilesDir(null);
        String video = new File(dir, "clip.mp4").getPath(), photo = png("photo.png");
        MediaProbe.write(video, 4000, 720, 1280, true, null);
        // Both cursors share the path and modification-time columns. The video's time 2 is newer
        // than the picture's 1, which puts the video at position 0 and the picture at 1.
        MatrixCursor pictures = new MatrixCursor(new String[]{"_data", "date_modified"}), videos = new MatrixCursor(pictures.getColumnNames());
        pictures.addRow(new Object[]{photo, 1L});
        videos.addRow(new Object[]{video, 2L});
        // The device query answers the video URI with the video cursor and any other URI with the
        // picture cursor.
        deviceMedia(u -> u.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : pictures);
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, album).setup().get();
        RecyclerView media = list(picker, R.id.album_list);
        clickItem(media, 0);
        clickItem(media, 1);
        picker.findViewById(R.id.album_ok).performClick();
        // Robolectric does not deliver the picker's result by itself, so it is passed to the pager
        // for the same request intent.
        shadowOf(pager).receiveResult(album, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        settle();
        // Confirming the dialog starts the export; the pager finishes once its result intent
        // carries the exported path.
        ShadowDialog.getLatestDialog().findViewById(com.ve.library.R.id.btnSure).performClick();
        waitFor(pager::isFinishing);
        String path = shadowOf(pager).getResultIntent().getStringExtra(BaseSdkEntry.INTENT_KEY_VIDEO_PATH);
        MediaProbe.Info info = MediaProbe.probe(path);
        // 5000 ms is the sum of the two slots asserted below: the picture from 0 to 2000 and the
        // video from 2000 to 5000.
        assertEquals(5000, info.durationMs);
        // JSON writers may escape "/" as "\/", so the text is unescaped before the paths are
        // matched.
        String described = info.comment.replace("\\/", "/");
        assertTrue(described.contains("{\"kind\":\"image\",\"path\":\"" + photo + "\",\"start\":0,\"end\":2000"));
        assertTrue(described.contains("\"start\":2000,\"end\":5000,\"trimStart\":0,\"trimEnd\":0,\"children\":[{\"kind\":\"video\",\"path\":\"" + video));
    }
}
