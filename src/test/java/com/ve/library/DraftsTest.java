/*
 * Checks the drafts tab against two drafts put straight into DraftData after the app starts. cards
 * walks the view tree depth-first to gather every DraftView. The test calls it again after each
 * action and settle, so the counts reflect the rebuilt list. firstEdit finds the rename dialog's
 * EditText in the same way. Each card's tool row is used by position: child 0 renames and child 1
 * deletes.
 */
package com.ve.library;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import com.dalrivio.publik.database.DraftData;
import com.pelvovik.model.ShortVideoInfoImp;
import com.zenrolin.jianying.AppTest;
import com.zenrolin.jianying.MainActivity;
import com.zenrolin.jianying.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DraftsTest extends AppTest {

    /**
     * Depth-first in child order; a DraftView is taken whole, without searching inside it.
     */
    private static List<DraftView> cards(View root) {
        List<DraftView> list = new ArrayList<>();
        if (root instanceof DraftView) list.add((DraftView) root);
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) list.addAll(cards(((ViewGroup) root).getChildAt(i)));
        }
        return list;
    }

    /** Drafts saved by the editor are listed, renamed through the dialog and deleted. */
    @Test
    public void theDraftsTabListsRenamesAndDeletesDrafts() {
        MainActivity main = startApp();
        // The draft inserted second, "生日", is expected as the first card.
        DraftData.getInstance().insert(new ShortVideoInfoImp("旅行", null, 12.5f, 3, 1));
        DraftData.getInstance().insert(new ShortVideoInfoImp("生日", null, 8f, 2, 0));
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // The drafts tab is chosen by its title, not by its index.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("草稿".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        settle();
        View tab = main.findViewById(R.id.main_pager);
        List<DraftView> cards = cards(tab);
        assertEquals(2, cards.size());
        DraftView birthday = cards.get(0);
        assertEquals("生日", texts(birthday).get(0).getText().toString());
        // text fails the test unless a shown view has exactly this text, so this checks the 8f
        // duration as shown on the card.
        text(birthday, "时长: 8.0 秒");

        birthday.tool.getChildAt(0).performClick();
        settle();
        ((EditText) firstEdit(main.getWindow().getDecorView())).setText("生日快乐");
        text(main.getWindow().getDecorView(), "确定").performClick();
        settle();
        assertEquals("生日快乐", texts(cards(tab).get(0)).get(0).getText().toString());
        // The rename reaches the stored draft as well as the card.
        assertEquals("生日快乐", DraftData.getInstance().getAll(0).get(0).getName());

        // Deleting the second card removes the "旅行" draft, leaving one card and one stored draft.
        cards(tab).get(1).tool.getChildAt(1).performClick();
        settle();
        assertEquals(1, cards(tab).size());
        assertEquals(1, DraftData.getInstance().getAll(0).size());
        text(tab, "生日快乐");
        cards(tab).get(0).tool.getChildAt(1).performClick();
        settle();
        // Deleting the last draft brings up the empty-state text.
        text(tab, "暂无草稿");
    }

    /**
     * Returns the first EditText found depth-first under root, or null if there is none.
     */
    private static View firstEdit(View root) {
        if (root instanceof EditText) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = firstEdit(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
