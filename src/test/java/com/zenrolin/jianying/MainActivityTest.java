package com.zenrolin.jianying;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof AppImpl);
        assertNotNull(AppImpl.getInstance());
        ViewPager pager = activity.findViewById(R.id.main_pager);
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertNotNull(pager.getAdapter());
        assertTrue(tabs.getTabCount() == pager.getAdapter().getCount());
    }
}
