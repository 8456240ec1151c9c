/*
 * Detects the soft keyboard on each global layout pass. It compares the root height captured at
 * construction with the window's visible frame. When the gap exceeds 300 px it shows the edit
 * view, lifts scrollToView to just above the keyboard and calls onInput(true) once. Otherwise it
 * hides the edit view, puts scrollToView back at its default Y and calls onInput(false) if the
 * view had been lifted.
 */
package com.pelvovik.listener;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alvaza.base.lib.utils.CoreUtils;

public class OnInputGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "OnInputGlobalLayoutListener";

    private View root;
    private View mLlWordEditer;
    private Rect mRootRect;
    private InputListener mListener;
    private int defaultY;
    private View scrollToView;
    private Rect rectVisible;
    private final int MIN_INPUT_HEIGHT = 300;
    private boolean bInputOpenEd;
    /**
     * A fixed 90 dp, converted to pixels, is kept free above the keyboard for the edit panel.
     */
    private int mEditParentHeight;
    private int mMenuBarHeight;
    private boolean isFullScreen = false;
    private int rHeight;

    public OnInputGlobalLayoutListener(View activityRootView, View scrollToView,
                                       View view, boolean isFullScreen, InputListener inputListener) {
        mRootRect = new Rect();
        rectVisible = new Rect();
        bInputOpenEd = false;
        defaultY = 0;
        root = activityRootView;
        mListener = inputListener;
        this.scrollToView = scrollToView;
        activityRootView.getGlobalVisibleRect(mRootRect);
        mLlWordEditer = view;
        bInputOpenEd = false;
        mEditParentHeight = CoreUtils.dpToPixel(90.0f);
        mMenuBarHeight = 0;

        // Read once here; later changes to the root view's height are not picked up by
        // onGlobalLayout.
        rHeight = activityRootView.getRootView().getHeight();
        activityRootView.getWindowVisibleDisplayFrame(rectVisible);
        this.isFullScreen = isFullScreen;

        int height = scrollToView != null ? scrollToView.getHeight() : 0;
        // Full-screen windows use the visible height, others the visible bottom edge; for example,
        // a bottom of 2000 and a scrollToView 200 px tall give a default Y of 1800.
        defaultY = (this.isFullScreen ? rectVisible.height() : rectVisible.bottom) - height;

    }

    public boolean isShowInput() {
        return bInputOpenEd;
    }

    @Override
    public void onGlobalLayout() {
        root.getWindowVisibleDisplayFrame(rectVisible);

        // Must use the same full-screen choice as defaultY, or the gap would include the status
        // area and misfire.
        int heightDiff = rHeight - (isFullScreen ? rectVisible.height() : rectVisible.bottom);

        if (heightDiff > MIN_INPUT_HEIGHT) {
            // if more than 300 pixels, its probably a keyboard...
            mLlWordEditer.setVisibility(View.VISIBLE);
            int[] position = new int[2];
            mLlWordEditer.getLocationInWindow(position);
            // Example: rHeight 2000, gap 800, edit height 270 px and menu height 0 give y = 930.
            int y = rHeight - heightDiff - mEditParentHeight - mMenuBarHeight;

            // Moves the view only when the editor sits below the target and it isn't lifted yet,
            // so each keyboard opening lifts it and notifies once.
            if (scrollToView != null && position[1] > y && !bInputOpenEd) {
                bInputOpenEd = true;
                scrollToView.setY(y);
                if (null != mListener) {
                    mListener.onInput(true);
                }
            }
            return;
        }

        reset();
    }

    /**
     * Reset the popout layout
     */
    public void resetUI() {
        // Does nothing when the default Y is 0 or less.
        if (defaultY > 0) {
            reset();
        }
    }

    private void reset() {

        mLlWordEditer.setVisibility(View.GONE);

        if (scrollToView != null) {
            // onInput(false) fires only if the view had been lifted, which pairs it with the
            // earlier onInput(true).
            if (bInputOpenEd) {
                if (null != mListener) {
                    mListener.onInput(false);
                }
            }
            scrollToView.setY(defaultY);
            bInputOpenEd = false;
        }

    }
}
