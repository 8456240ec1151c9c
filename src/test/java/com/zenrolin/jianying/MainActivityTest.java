/*
 * Checks the main screen's first start. Activities are built directly, not through startApp, so
 * the privacy preference starts unset and the notice is shown. Agreeing removes the notice for
 * later starts, while disagreeing finishes the activity without storing consent. The tab row must
 * match the pager's pages one to one.
 */
package com.zenrolin.jianying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrolin.jianying.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithItsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof AppImpl);
        ViewPager pager = activity.findViewById(R.id.main_pager);
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // One tab for each pager page.
        assertEquals(pager.getAdapter().getCount(), tabs.getTabCount());
    }

    @Test
    public void privacyNoticeOnFirstStartOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView content = first.findViewById(R.id.tvContent);
        assertNotNull(content);
        // the agreement title opens the web page
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The notice text carries two links; the first opens the web page with the agreement
        // title.
        assertEquals(2, links.length);
        // The span is clicked directly, without a touch event.
        links[0].onClick(content);
        Intent web = shadowOf(first).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.webTitle)).getText().toString());

        first.findViewById(R.id.btnKnow).performClick();
        // Agreeing removes the notice's views, and a second launch no longer shows them because
        // the agreement is kept in SharedPreferences.
        assertNull(first.findViewById(R.id.tvContent));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(second.findViewById(R.id.tvContent));
    }

    @Test
    public void disagreeingLeavesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnCancel).performClick();
        assertTrue(activity.isFinishing());
        // With the default false, this passes whether the key was stored as false or never
        // written.
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0)
                .getBoolean(MainActivity.KEY_PRIVACY_AGREED, false));
    }
}
