/*
 * Shows one DataSelectionFragment per category in a ViewPager2 and passes the host's check,
 * scroll, download and favourites calls to a page by its index. createFragment builds each page
 * from the shared type, data URL, layout options and listener, then records it in mPages so later
 * calls can reach it. A call to a page that is not built or not added is skipped, and returns -1
 * or null where a value is expected. setVideo must come before pages are built, because a page
 * gets the player and video only when it is created.
 */
package com.pelvovik.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页: one DataSelectionFragment per category of a catalogue type; the calls reach a page by its
 * index (or by its category id).
 */
public class EditDataPageAdapter extends FragmentStateAdapter {
    /**
     * A copy of the caller's list, so later changes to that list cannot change the page count or
     * the category ids used here.
     */
    private final List<ISortApi> mSortList;
    /**
     * Sized once to the category count; slot i holds the last fragment created for position i, or
     * null until it is created.
     */
    private final DataSelectionFragment[] mPages;
    private final String mDataUrl;
    private final String mType;
    private final boolean mIsHorizontal;
    private final int mSpanCount;
    private final DataSelectionFragment.OnSelectionListener mListener;
    /**
     * Handed to a page only inside createFragment, so calling setVideo later does not reach pages
     * already built.
     */
    private VirtualVideoView mVideoView;
    private VirtualVideo mVideo;

    public EditDataPageAdapter(Fragment fragment, ArrayList<ISortApi> sortList, String dataUrl, String type,
                               boolean isHorizontal, int spanCount, DataSelectionFragment.OnSelectionListener listener) {
        super(fragment);
        mSortList = new ArrayList<>(sortList);
        mPages = new DataSelectionFragment[mSortList.size()];
        mDataUrl = dataUrl;
        mType = type;
        mIsHorizontal = isHorizontal;
        mSpanCount = spanCount;
        mListener = listener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        DataSelectionFragment page = DataSelectionFragment.newInstance(mType, mDataUrl, mSortList.get(position), position,
                mIsHorizontal, mSpanCount);
        page.setListener(mListener);
        page.setVideo(mVideoView, mVideo);
        // Recording the page lets the index-based methods reach it; if the pager creates position
        // i again, the new fragment replaces the old entry.
        mPages[position] = page;
        return page;
    }

    @Override
    public int getItemCount() {
        return mSortList.size();
    }

    private DataSelectionFragment page(int index) {
        // An index outside 0..length-1, such as -1, gives null, so callers treat it like a page
        // that is not built yet.
        return index >= 0 && index < mPages.length ? mPages[index] : null;
    }

    public void setVideo(VirtualVideoView view, VirtualVideo video) {
        mVideoView = view;
        mVideo = video;
    }

    /** Checks item position on the page of the category (clears the others). */
    public void setPosition(String sortId, int position) {
        // Each built and added page gets the same sortId and position, and the page itself decides
        // what to check or clear.
        for (DataSelectionFragment page : mPages) {
            if (page != null && page.isAdded()) {
                page.setCheckItem(sortId, position);
            }
        }
    }

    /** Checks the item with the key on page index. */
    public void setPosition(int index, String key) {
        DataSelectionFragment page = page(index);
        if (page != null && page.isAdded()) {
            page.setCheckItem(key);
        }
    }

    public int getPosition(int index, String key) {
        DataSelectionFragment page = page(index);
        // -1 means the page is not built or not attached; otherwise the page looks up the key.
        return page == null || !page.isAdded() ? -1 : page.getPosition(key);
    }

    public Object getObject(int index, int position) {
        DataSelectionFragment page = page(index);
        return page == null || !page.isAdded() ? null : page.getCurrent(position);
    }

    public void clearLastCheck(String sortId) {
        for (DataSelectionFragment page : mPages) {
            if (page != null && page.isAdded()) {
                page.clearCheck(sortId);
            }
        }
    }

    /** Moves the check from page oldIndex to page index (the new page keeps its own check). */
    public void setChecked(int oldIndex, int index) {
        DataSelectionFragment old = page(oldIndex);
        // When oldIndex equals index nothing is cleared, so tapping the current tab again keeps
        // its check; page() returns non-null only for in-range indexes, so mSortList.get(oldIndex)
        // is within range here.
        if (old != null && old.isAdded() && oldIndex != index) {
            old.clearCheck(mSortList.get(oldIndex).getId());
        }
    }

    public void scrollToPosition(int index, int position) {
        DataSelectionFragment page = page(index);
        if (page != null && page.isAdded()) {
            page.scrollToPosition(position);
        }
    }

    public void onDown(int index, int position) {
        DataSelectionFragment page = page(index);
        if (page != null && page.isAdded()) {
            page.onDown(position);
        }
    }

    /** Lists the favourites of page index again. */
    public void collectRefresh(int index) {
        DataSelectionFragment page = page(index);
        if (page != null && page.isAdded()) {
            page.collectRefresh();
        }
    }

    /** Forgets the pages (a new adapter replaces this one). */
    public void recycler() {
        // After this, every index-based call is skipped until createFragment records pages again.
        java.util.Arrays.fill(mPages, null);
    }
}
