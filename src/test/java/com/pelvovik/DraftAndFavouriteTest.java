package com.pelvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.manager.TemplateManager;
import com.ve.library.DraftView;
import com.zenrolin.jianying.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A book edit reopened from the drafts tab; a sticker kept among the favourites. */
public class DraftAndFavouriteTest extends EditorTest {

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

    @Test
    public void reopensTheEditFromTheDraftsTab() throws Exception {
        grantStorage();
        MainActivity main = startApp();
        TemplateManager.getInstance().setLocalPath(download("book_travel"), result -> { });
        BookVideoActivity book = awaitRestored(Robolectric.buildActivity(BookVideoActivity.class).setup().get());
        book.findViewById(R.id.ll_add_page).performClick();
        settle();
        book.findViewById(R.id.rl_text_edit).performClick();
        settle();
        ((TextView) shown(book, R.id.et_text)).setText("重新出发");
        shown(book, R.id.tv_complete).performClick();
        settle();
        book.finish();

        ViewPager pager = main.findViewById(com.zenrolin.jianying.R.id.main_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        settle();
        DraftView draft = firstDraft(main.getWindow().getDecorView());
        draft.performClick();
        BookVideoActivity again = awaitRestored(nextStarted(main, BookVideoActivity.class));
        assertEquals(3, again.getSceneList().size());
        // the edited text was the added page's (a copy of page 1)
        assertEquals("重新出发", again.getParamHandler().getWordNewList().get(2).getText());
        assertEquals(again.getSceneList().get(1).identifier, again.getParamHandler().getWordNewList().get(2).getIdentifierScene());
        assertEquals(1, again.getParamHandler().getMusicInfoList().size());
    }

    @Test
    public void keepsAStickerAmongTheFavourites() throws Exception {
        BookVideoActivity book = openBook("book_pet");
        book.findViewById(R.id.ll_add_image).performClick();
        RecyclerView stickers = list(book, R.id.rv_data);
        clickItem(stickers, 1);
        waitFor(() -> new java.io.File(com.pelvovik.utils.PathUtils.getStickerPath()).list().length > 0);
        settle();
        assertTrue(stickers.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        settle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        clickItem(list(book, R.id.sticker_sort), 2);
        waitFor(() -> {
            RecyclerView collected = shown(book, R.id.rv_data);
            return collected != null && collected != stickers && collected.getAdapter().getItemCount() == 1;
        });
    }
}
