package com.zenrolin.jianying;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrolin.jianying.adapter.ViewPagerAdapter;

/**
 * 主页: the tab pager of the app
 */
public class MainActivity extends FragmentActivity {

    private final String[] titles = {};
    private final Fragment[] fragments = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.main_pager);
        TabLayout tabs = findViewById(R.id.main_tabs);
        pager.setOffscreenPageLimit(fragments.length);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < titles.length; i++) {
            tabs.getTabAt(i).setText(titles[i]);
        }
    }
}
