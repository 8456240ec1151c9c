/*
 * Checks that book edits come back when the drafts tab reopens them, and that a sticker can be
 * kept among the favourites. Edits reuse BookEditorTest's static helpers; after book.finish(),
 * reopenDraft selects the main pager's last tab, clicks the first DraftView found in the main
 * activity's view tree and waits for the BookVideoActivity it starts to be restored.
 */
package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.handler.edit.EditDataHandler;
import com.ve.library.DraftView;
import com.zenrolin.jianying.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A book edit reopened from the drafts tab; a sticker kept among the favourites. */
public class DraftAndFavouriteTest extends EditorTest {

    /**
     * Depth-first search in child order: returns the root when it is a DraftView, otherwise the
     * first one found below it, or null when the tree has none.
     */
    private static DraftView firstDraft(android.view.View root) {
        if (root instanceof DraftView) return (DraftView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                DraftView found = firstDraft(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The drafts tab's first draft opened. */
    private static BookVideoActivity reopenDraft(MainActivity main) {
        ViewPager pager = main.findViewById(com.zenrolin.jianying.R.id.main_pager);
        // The last pager page is taken as the drafts tab.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        firstDraft(main.getWindow().getDecorView()).performClick();
        return awaitRestored(nextStarted(main, BookVideoActivity.class));
    }

    /**
     * Page 1 dubbed (4 s of speech), made 5 s long, given a picture from the album; a second music;
     * then page 1 copied: the draft reopens with all of it, the later text after the longer pages.
     */
    @Test
    public void reopensTheEditFromTheDraftsTab() throws Exception {
        BookVideoActivity book = openBook("book_travel");
        BookEditorTest.knowSoundLengths();
        // Eleven characters of speech, 4 s after 保留, on page 1.
        BookEditorTest.dub(book, "今天天气很好我们去公园", 1);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保留").performClick();
        settle();
        book.findViewById(R.id.ll_long_time).performClick();
        settle();
        ((SeekBar) shown(book, R.id.sb_duration)).setProgress(40);
        shown(book, R.id.tv_complete).performClick();
        settle();
        String picture = png("mine.png");
        BookEditorTest.pickPageMedia(book, picture);
        BookEditorTest.addMusic(book);
        // Adding a page copies page 1, so the reopened draft has the copy at index 1.
        book.findViewById(R.id.ll_add_page).performClick();
        settle();
        book.finish();

        BookVideoActivity again = reopenDraft(main);
        List<Scene> pages = again.getSceneList();
        assertEquals(3, pages.size());
        // The copy keeps the album picture and the 5 s length.
        assertEquals(picture, pages.get(1).getAllMedia().get(0).getMediaPath());
        assertEquals(5f, pages.get(1).getDuration(), 0.01f);
        EditDataHandler data = again.getParamHandler();
        // The second text starts after the two 5 s pages: 10000 ms.
        assertEquals(10000, data.getWordNewList().get(1).getStart());
        // The dubbing keeps its 4000 ms end even though the page grew to 5 s.
        assertEquals(4000, data.getSoundInfoList().get(0).getEnd());
        again.findViewById(R.id.btn_play).performClick();
        // The second music keeps the mix factor 70 set in addMusic.
        assertEquals(70, data.getMusicInfoList().get(1).getMixFactor());
    }

    @Test
    public void keepsAPagesCropTurnAndFlip() throws Exception {
        BookVideoActivity book = openBook("book_travel");
        BookEditorTest.pickPageMedia(book, png("mine.png"));
        BookEditorTest.cropTurnedAndFlipped(book);
        MediaObject media = book.getSceneList().get(0).getAllMedia().get(0);
        book.finish();

        BookVideoActivity again = reopenDraft(main);
        MediaObject reopened = again.getSceneList().get(0).getAllMedia().get(0);
        // Clip, turn and flip all come back equal after the reopen.
        assertEquals(media.getClipRectF(), reopened.getClipRectF());
        assertEquals(90, reopened.getShowAngle());
        assertEquals(FlipType.FLIP_HORIZONTAL, reopened.getFlipType());
    }

    @Test
    public void keepsAStickerAmongTheFavourites() throws Exception {
        BookVideoActivity book = openBook("book_pet");
        book.findViewById(R.id.ll_add_image).performClick();
        RecyclerView stickers = list(book, R.id.rv_data);
        // Catalogue item 1 is tapped; the wait ends once the sticker folder holds a file.
        clickItem(stickers, 1);
        waitFor(() -> new java.io.File(com.pelvovik.utils.PathUtils.getStickerPath()).list().length > 0);
        settle();
        // The long click on the same item must be handled and then shows the 已收藏 toast.
        assertTrue(stickers.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        settle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        // Tab 2 of sticker_sort shows another rv_data list; the wait ends when that list exists,
        // is not the catalogue's and holds one item.
        clickItem(list(book, R.id.sticker_sort), 2);
        waitFor(() -> {
            RecyclerView collected = shown(book, R.id.rv_data);
            return collected != null && collected != stickers && collected.getAdapter().getItemCount() == 1;
        });
    }
}
