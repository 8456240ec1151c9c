/*
 * Panel for the video background. The source-video switch is stored in the activity-scoped view
 * model. Colour chips turn that switch off and report a colour with no picture. The straw and
 * swatch tools, and confirming, are left to the host listener.
 */
package com.pelvovik.demo.text.fragment;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.bean.CanvasInfo;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;

/**
 * 背景: the picked video behind the text, or a colour (from the swatches, a colour panel, or taken
 * from the frame with the straw).
 */
public class CanvasFragment extends PanelFragment {
    /**
     * The swatch colours, one chip each, shown in this order.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, 0xFF3B6DFF, 0xFFFF3B6D};

    public interface OnCanvasListener {
        CanvasInfo getInit();

        void onChange(String bg, int color);

        void onClickSure();

        void onStrawColor();

        void onSwatchesColor(int color);

        void reload();
    }

    private OnCanvasListener mListener;
    private TextView mStraw;

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    public void setListener(OnCanvasListener listener) {
        mListener = listener;
    }

    @Override
    protected void build(LinearLayout root) {
        // Uses the activity as scope, so this panel and the host share the same view model.
        CanvasFragmentViewModel model = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);
        LinearLayout row = row(root);
        // The source-video toggle is only offered when the model holds a video path. It flips the
        // current showSrcVideo value.
        if (model.mVideoPath != null) {
            chip(row, getString(R.string.vemultitrack_text_anim_src_video), v -> model.getMutableShowSrcVideoLiveData().setValue(!model.isShowSrcVideo()));
        }
        for (int color : COLORS) {
            TextView chip = chip(row, "  ", v -> {
                // Clears the video toggle before reporting, so the chosen colour is what appears.
                // A null bg passes a colour with no picture.
                model.getMutableShowSrcVideoLiveData().setValue(false);
                mListener.onChange(null, color);
            });
            chip.setBackgroundColor(color);
        }
        LinearLayout tools = row(root);
        mStraw = chip(tools, getString(R.string.vemultitrack_text_anim_straw), v -> mListener.onStrawColor());
        // The colour panel starts from the host's current colour.
        chip(tools, getString(R.string.vemultitrack_text_anim_swatches), v -> mListener.onSwatchesColor(mListener.getInit().color));
        chip(tools, getString(R.string.sure), v -> mListener.onClickSure());
    }

    /** The colour taken (or none): shown on the straw. */
    public void setStarawColor(boolean taken, int color) {
        // Before build() has run there is no straw view, and the call does nothing.
        if (mStraw != null) {
            mStraw.setBackgroundColor(taken ? color : Color.TRANSPARENT);
        }
    }
}
