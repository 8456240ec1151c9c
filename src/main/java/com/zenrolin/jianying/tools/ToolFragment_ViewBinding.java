/*
 * Fills ToolFragment's five view fields from a root view and sets them back to null on unbind.
 * ButterKnife.bind in ToolFragment.initView creates an instance, and ToolFragment.onDestroyView
 * calls unbind.
 */
package com.zenrolin.jianying.tools;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrolin.jianying.R;

public class ToolFragment_ViewBinding implements Unbinder {
  private ToolFragment target;

  public ToolFragment_ViewBinding(ToolFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the view tree or, for the typed ones, if the
    // view has the wrong class.
    target.bianJiRy = Utils.findRequiredViewAsType(source, R.id.bianJiRy, "field 'bianJiRy'", RecyclerView.class);
    target.effectsEditRy = Utils.findRequiredViewAsType(source, R.id.effectsEditRy, "field 'effectsEditRy'", RecyclerView.class);
    target.afterTreatmentRy = Utils.findRequiredViewAsType(source, R.id.afterTreatmentRy, "field 'afterTreatmentRy'", RecyclerView.class);
    target.tvUpVip = Utils.findRequiredViewAsType(source, R.id.tvSj, "field 'tvUpVip'", TextView.class);
    target.banner = Utils.findRequiredView(source, R.id.banner, "field 'banner'");
  }

  @Override
  public void unbind() {
    ToolFragment target = this.target;
    // A null target means unbind already ran, so a second call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so the binding no longer holds the
    // fragment.
    this.target = null;

    target.bianJiRy = null;
    target.effectsEditRy = null;
    target.afterTreatmentRy = null;
    target.tvUpVip = null;
    target.banner = null;
  }
}
