/*
 * Supplies one TTSDataSelectionFragment page per language for a ViewPager2 and remembers each
 * created page in mPages by position, so the host can reach it later. Pages are reached only
 * through page, which gives null for an index out of range, a page not yet created or a page not
 * added, so each forwarding call skips such pages.
 */
package com.pelvovik.demo.textToSpeech.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelvovik.demo.textToSpeech.fragment.TTSDataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播页: one page of voices per language.
 */
public class TTSDataPageAdapter extends FragmentStateAdapter {
    private final List<ISortApi> mSorts;
    private final TTSDataSelectionFragment[] mPages;
    private final String mDataUrl, mType;
    private final TTSDataSelectionFragment.OnSelectionListener mListener;

    public TTSDataPageAdapter(Fragment fragment, ArrayList<ISortApi> sorts, String dataUrl, String type,
                              TTSDataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        // The list is copied, so the page count and mPages' length stay fixed from construction.
        mSorts = new ArrayList<>(sorts);
        mPages = new TTSDataSelectionFragment[mSorts.size()];
        mDataUrl = dataUrl;
        mType = type;
        mListener = listener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        TTSDataSelectionFragment page = TTSDataSelectionFragment.newInstance(mDataUrl, mType, mSorts.get(position), position);
        page.setListener(mListener);
        // Remembering the page lets setChecked, scrollToPosition and onPause reach it by index.
        mPages[position] = page;
        return page;
    }

    @Override
    public int getItemCount() {
        return mSorts.size();
    }

    private TTSDataSelectionFragment page(int index) {
        return index >= 0 && index < mPages.length && mPages[index] != null && mPages[index].isAdded() ? mPages[index] : null;
    }

    /** The anchor is checked on the new page, not on the old one. */
    public void setChecked(int oldIndex, int index) {
        // The old page is unchecked only when it is a different page, because the new page is
        // checked just after.
        if (page(oldIndex) != null && oldIndex != index) {
            page(oldIndex).check(null);
        }
        if (page(index) != null) {
            page(index).check(mListener.getAnchor());
        }
    }

    public void scrollToPosition(int index, int position) {
        if (page(index) != null) {
            page(index).scrollToPosition(position);
        }
    }

    /** The page stops its voice sample. */
    public void onPause(int index) {
        if (page(index) != null) {
            page(index).stopAudition();
        }
    }

    /** Forgets the pages (a new adapter replaces this one). */
    public void recycler() {
        // Every remembered page stops its sample before the references are dropped.
        for (TTSDataSelectionFragment page : mPages) {
            if (page != null) {
                page.stopAudition();
            }
        }
        java.util.Arrays.fill(mPages, null);
    }
}
