/*
 * Connects ReceiveActivity's annotated fields to views looked up by id, and routes taps on back
 * and new_btn to target.onClick. The constructor fills every field and sets both click listeners;
 * unbind reverses all of it once, clearing the fields, removing the listeners and dropping the
 * target.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class ReceiveActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private ReceiveActivity target;

  /**
   * Kept only so unbind can remove the listener it set.
   */
  private View backView;

  private View newBtnView;

  @UiThread
  public ReceiveActivity_ViewBinding(ReceiveActivity target) {
    // Searches the whole window's decor view, so setContentView must already have run;
    // ReceiveActivity binds right after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiveActivity_ViewBinding(final ReceiveActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing, this throws an exception whose message names the field and method
    // given here.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    // The debouncing listener drops a second click that arrives before the first is released, so a
    // quick double tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Finds the view and checks its type, throwing if the view is missing or is not a TextView.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.new_btn, "field 'newBtn' and method 'onClick'");
    target.newBtn = Utils.castView(view, R.id.new_btn, "field 'newBtn'", TextView.class);
    newBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.idContent = Utils.findRequiredViewAsType(source, R.id.id_content, "field 'idContent'", TextView.class);
    target.levelContent = Utils.findRequiredViewAsType(source, R.id.level_content, "field 'levelContent'", TextView.class);
    target.nameContent = Utils.findRequiredViewAsType(source, R.id.name_content, "field 'nameContent'", TextView.class);
    target.chargeContent = Utils.findRequiredViewAsType(source, R.id.charge_content, "field 'chargeContent'", TextView.class);
    target.prisonContent = Utils.findRequiredViewAsType(source, R.id.prison_content, "field 'prisonContent'", TextView.class);
    target.deadlineContent = Utils.findRequiredViewAsType(source, R.id.deadline_content, "field 'deadlineContent'", TextView.class);
    target.receiveRecycler = Utils.findRequiredViewAsType(source, R.id.receive_recycler, "field 'receiveRecycler'", RecyclerView.class);
    target.countContent = Utils.findRequiredViewAsType(source, R.id.count_content, "field 'countContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiveActivity target = this.target;
    // Calling unbind twice throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be released even while the activity object is still
    // referenced.
    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.idContent = null;
    target.levelContent = null;
    target.nameContent = null;
    target.chargeContent = null;
    target.prisonContent = null;
    target.deadlineContent = null;
    target.receiveRecycler = null;
    target.countContent = null;

    // The listeners capture target, so they are removed along with the field references.
    backView.setOnClickListener(null);
    backView = null;
    newBtnView.setOnClickListener(null);
    newBtnView = null;
  }
}
