/*
 * Panel with one chip for each aspect mode. Tapping a chip stores that mode in the activity-scoped
 * view model, where the host can observe it.
 */
package com.pelvovik.demo.text.fragment;

import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;

/**
 * 画幅: the video's aspect.
 */
public class ProportionFragment extends PanelFragment {

    public static ProportionFragment newInstance() {
        return new ProportionFragment();
    }

    @Override
    protected void build(LinearLayout root) {
        ProportionFragmentViewModel model = new ViewModelProvider(requireActivity()).get(ProportionFragmentViewModel.class);
        LinearLayout row = row(root);
        for (String mode : ProportionFragmentViewModel.MODES) {
            // Sets the LiveData to the mode's own string.
            chip(row, mode, v -> model.getProportionMode().setValue(mode));
        }
    }
}
