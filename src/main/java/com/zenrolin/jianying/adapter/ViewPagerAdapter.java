/*
 * Feeds a pager from a fixed fragment array supplied by the caller. getCount and getItem both read
 * that array, and the empty destroyItem keeps pages alive once they are created.
 */
package com.zenrolin.jianying.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment[] mFragments;

    public ViewPagerAdapter(FragmentManager mgr, Fragment[] fragments) {
        super(mgr);
        mFragments = fragments;
    }

    // 不调用父类实现，页面切换时不销毁 Fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages rather than throwing.
        return mFragments == null ? 0 : mFragments.length;
    }
}
