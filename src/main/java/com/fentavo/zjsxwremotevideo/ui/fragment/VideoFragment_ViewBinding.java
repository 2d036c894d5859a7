/*
 * Binds a VideoFragment's views to its fields and wires the add button's click to the fragment's
 * onClick. The constructor needs the inflated layout root as source, because every lookup requires
 * its id to be present. unbind then clears each field and the listener, and it may run only once
 * per binding.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class VideoFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private VideoFragment target;

  /**
   * Kept apart from target.addBtn so the click listener can still be detached after the target's
   * fields have been nulled.
   */
  private View addBtnView;

  @UiThread
  public VideoFragment_ViewBinding(final VideoFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException if the id is missing or the view is not of
    // the given class, and the quoted field name goes into the message.
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.idTv = Utils.findRequiredViewAsType(source, R.id.id_tv, "field 'idTv'", TextView.class);
    target.custodyTv = Utils.findRequiredViewAsType(source, R.id.custody_tv, "field 'custodyTv'", TextView.class);
    target.custodyIdTv = Utils.findRequiredViewAsType(source, R.id.custody_id_tv, "field 'custodyIdTv'", TextView.class);
    target.applyTv = Utils.findRequiredViewAsType(source, R.id.apply_tv, "field 'applyTv'", TextView.class);
    target.startTv = Utils.findRequiredViewAsType(source, R.id.start_tv, "field 'startTv'", TextView.class);
    target.overTv = Utils.findRequiredViewAsType(source, R.id.over_tv, "field 'overTv'", TextView.class);
    target.meetTimeTitle = Utils.findRequiredViewAsType(source, R.id.meet_time_title, "field 'meetTimeTitle'", TextView.class);
    target.meetTimeContent = Utils.findRequiredViewAsType(source, R.id.meet_time_content, "field 'meetTimeContent'", TextView.class);
    // Looked up untyped first because the same view both fills addBtn and receives the click
    // listener; the cast comes in the next step.
    view = Utils.findRequiredView(source, R.id.add_btn, "field 'addBtn' and method 'onClick'");
    target.addBtn = Utils.castView(view, R.id.add_btn, "field 'addBtn'", TextView.class);
    addBtnView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.progressBarLarge = Utils.findRequiredViewAsType(source, R.id.progressBarLarge, "field 'progressBarLarge'", ProgressBar.class);
    target.meetingInfo = Utils.findRequiredViewAsType(source, R.id.meeting_info, "field 'meetingInfo'", ScrollView.class);
    target.remindTv = Utils.findRequiredViewAsType(source, R.id.remind_tv, "field 'remindTv'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'srl'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    // A second unbind fails here instead of writing to an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.idTv = null;
    target.custodyTv = null;
    target.custodyIdTv = null;
    target.applyTv = null;
    target.startTv = null;
    target.overTv = null;
    target.meetTimeTitle = null;
    target.meetTimeContent = null;
    target.addBtn = null;
    target.progressBarLarge = null;
    target.meetingInfo = null;
    target.remindTv = null;
    target.progressContainer = null;
    target.srl = null;

    // Removing the listener drops the anonymous class's captured reference to the fragment.
    addBtnView.setOnClickListener(null);
    addBtnView = null;
  }
}
