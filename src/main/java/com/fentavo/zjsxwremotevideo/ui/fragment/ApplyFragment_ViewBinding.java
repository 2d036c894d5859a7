/*
 * Looks up ApplyFragment's views in the inflated layout, assigns them to its fields, and routes
 * clicks on three of them to ApplyFragment.onClick(View). The constructor does all the binding in
 * one pass. Each lookup throws if the id is missing or the view has the wrong type. unbind()
 * reverses this: it clears the fields, detaches the three click listeners and drops the target, so
 * a second unbind() throws. The expected order is one bind followed by one unbind.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class ApplyFragment_ViewBinding implements Unbinder {
  private ApplyFragment target;

  /**
   * Kept only so unbind() can detach the click listener; the fragment's own registerBtn field is
   * cleared separately.
   */
  private View registerBtnView;

  private View personLinearView;

  /**
   * The receive-time button has no field on ApplyFragment, only a click handler, so this reference
   * is the only handle unbind() has on it.
   */
  private View receiveTimeBtnView;

  @UiThread
  public ApplyFragment_ViewBinding(final ApplyFragment target, View source) {
    this.target = target;

    View view;
    target.timeLongSpin = Utils.findRequiredViewAsType(source, R.id.time_long_spin, "field 'timeLongSpin'", Spinner.class);
    // The view is fetched once as a plain View so the same instance can be cast into the field and
    // also receive the listener; the description string names both uses in any missing-view error.
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", TextView.class);
    registerBtnView = view;
    // ButterKnife's debouncing listener drops rapid repeat taps. The clicked view is passed
    // through so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    target.loadTv = Utils.findRequiredViewAsType(source, R.id.load_tv, "field 'loadTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.person_linear, "field 'personLinear' and method 'onClick'");
    target.personLinear = Utils.castView(view, R.id.person_linear, "field 'personLinear'", LinearLayout.class);
    personLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // lineOne is bound as a plain View with no type cast.
    target.lineOne = Utils.findRequiredView(source, R.id.line_one, "field 'lineOne'");
    target.relationRecycler = Utils.findRequiredViewAsType(source, R.id.relation_recycler, "field 'relationRecycler'", RecyclerView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.txtTv = Utils.findRequiredViewAsType(source, R.id.txt_tv, "field 'txtTv'", TextView.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.bindingCriSpin = Utils.findRequiredViewAsType(source, R.id.binding_cri_spin, "field 'bindingCriSpin'", Spinner.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'srl'", SwipeRefreshLayout.class);
    // This view is bound for its click handler only, so nothing is assigned on the target.
    view = Utils.findRequiredView(source, R.id.receive_time_btn, "method 'onClick'");
    receiveTimeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ApplyFragment target = this.target;
    // The target reference serves as the bound flag and is nulled just below, so calling unbind
    // twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLongSpin = null;
    target.registerBtn = null;
    target.first = null;
    target.loadTv = null;
    target.personLinear = null;
    target.lineOne = null;
    target.relationRecycler = null;
    target.progressContainer = null;
    target.txtTv = null;
    target.passwordEt = null;
    target.bindingCriSpin = null;
    target.timeTv = null;
    target.srl = null;

    // Removing the listeners means the views no longer reach the fragment through the anonymous
    // listener classes that captured it.
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    personLinearView.setOnClickListener(null);
    personLinearView = null;
    receiveTimeBtnView.setOnClickListener(null);
    receiveTimeBtnView = null;
  }
}
