/*
 * Tracks soft-keyboard visibility much like the input listener, but uses a 200 px threshold and
 * re-reads the root height on every layout pass. While the keyboard is up it shows the edit view,
 * records the target Y, lifts scrollToView on the first pass and fires onChange then, and fires
 * onShow on every pass. While the keyboard is down it fires onHide, optionally hides the edit view
 * and restores the default Y. None of this runs when enableInputListener is false.
 */
package com.pelvovik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelvovik.R;

public class OnSubGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "OnSubGlobalLayoutListen";
    private final View mRoot;
    private final View mLlWordEdit;
    private final boolean enableInputListener;
    private final View mScrollToView;
    private final int mEditParentHeight;
    private final int mMenuBarHeight;
    private final Rect mRectVisible = new Rect();
    private Rect mRootRect = new Rect();
    private int mDefaultY;
    private boolean mInputOpenEd;
    private KeyboardListener mListener;
    private boolean mHideWordEditor = true;
    /**
     * The last target Y computed while the keyboard was shown; it is kept after the keyboard
     * hides.
     */
    private int mCurrentY = 0;
    /**
     * When true, scrollToView is never moved and the open flag is not cleared on hide.
     */
    private boolean mIsNoSetY = false;

    /**
     * @param enableInputListener Whether to enable input box interaction monitor
     */
    public OnSubGlobalLayoutListener(View view, View scrollToView, View llWordEdit, int menuBarHeight, boolean enableInputListener) {
        this.mRoot = view;
        this.enableInputListener = enableInputListener;
        mScrollToView = scrollToView;
        view.getGlobalVisibleRect(mRootRect);
        mLlWordEdit = llWordEdit;
        mInputOpenEd = false;
        mEditParentHeight = mRoot.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        mMenuBarHeight = menuBarHeight;

        // Taken from the root's global visible rect at construction; for example, a bottom of 1800
        // and a scrollToView 150 px tall give 1650.
        mDefaultY = mRootRect.bottom - (scrollToView != null ? scrollToView.getHeight() : 0);
    }

    @Override
    public void onGlobalLayout() {

        mRoot.getWindowVisibleDisplayFrame(mRectVisible);
        int height = mRoot.getRootView().getHeight();

        // Uses the visible frame's height, not its bottom, to measure the gap.
        int heightDiff = height - mRectVisible.height();

        // Measuring happens before this check, but with the monitor disabled no view or listener
        // is touched.
        if (!enableInputListener) {// Input box interaction disabled
            return;
        }

        if (heightDiff > 200) {

            mLlWordEdit.setVisibility(View.VISIBLE);

            int[] position = new int[2];
            mLlWordEdit.getLocationInWindow(position);
            // Same formula as the input listener: the space left above the keyboard minus the edit
            // panel height and the menu bar height.
            int y = height - heightDiff - mEditParentHeight - mMenuBarHeight;
            mCurrentY = y;

            if (mScrollToView != null && position[1] > y && !mInputOpenEd) {
                mInputOpenEd = true;
                if (!mIsNoSetY) {
                    mScrollToView.setY(y);
                }
                if (null != mListener) {
                    mListener.onChange();
                }
            }

            if (null != mListener) {
                // Fires on every layout pass while the keyboard is up, unlike onChange, which
                // fires once per opening.
                mListener.onShow();
            }
            return;
        }

        if (null != mListener) {
            // Fires on every pass without a keyboard, including passes where it was never shown.
            mListener.onHide();
        }

        if (mHideWordEditor) {
            mLlWordEdit.setVisibility(View.GONE);
        }

        if (mScrollToView != null && mInputOpenEd) {
            if (!mIsNoSetY) {
                mScrollToView.setY(mDefaultY);
                mInputOpenEd = false;
            }
        }
    }

    public int getDefaultY() {
        return mDefaultY;
    }

    /**
     * Overrides the position that hide and resetUI restore scrollToView to.
     */
    public void setDefaultY(int defaultY) {
        mDefaultY = defaultY;
    }

    /**
     * Reset the popout layout
     */
    public void resetUI() {
        // Does nothing unless the default Y is positive, and moves the view only when moves are
        // allowed and the monitor is enabled.
        if (mDefaultY > 0) {
            if (mHideWordEditor) {
                mLlWordEdit.setVisibility(View.GONE);
            }
            if (mScrollToView != null) {
                if (!mIsNoSetY && enableInputListener) {
                    mScrollToView.setY(mDefaultY);
                    mInputOpenEd = false;
                }
            }
        }
    }

    public boolean isShowInput() {
        return mInputOpenEd;
    }

    public void setHideWordEditor(boolean hideWordEditor) {
        mHideWordEditor = hideWordEditor;
    }

    public void setListener(KeyboardListener listener) {
        mListener = listener;
    }

    public int getCurrentY() {
        return mCurrentY;
    }

    public void setNoSetY(boolean noSetY) {
    }


}
