/*
 * Links CriVideoRoomActivity's annotated fields to views found by ID under a root view and routes
 * clicks on back, refresh_btn, receive_btn and meeting_btn to its onClick. The constructor fills
 * the fields and installs the listeners; unbind clears them again. The four clickable views are
 * kept in fields so unbind can remove their listeners.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class CriVideoRoomActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value means the bindings are already
   * gone.
   */
  private CriVideoRoomActivity target;

  private View backView;

  private View refreshBtnView;

  private View receiveBtnView;

  private View meetingBtnView;

  /**
   * Uses the window's decor view as the search root, so the views are found only after
   * setContentView has run.
   */
  @UiThread
  public CriVideoRoomActivity_ViewBinding(CriVideoRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CriVideoRoomActivity_ViewBinding(final CriVideoRoomActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the ID. The description names the field and method for the error
    // message. castView then checks that the view is a TextView.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    // DebouncingOnClickListener drops a click that follows another one too closely, so a double
    // tap does not start two fetches or two joins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'onClick'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    refreshBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.criNameTv = Utils.findRequiredViewAsType(source, R.id.cri_name_tv, "field 'criNameTv'", TextView.class);
    target.applyTimeTv = Utils.findRequiredViewAsType(source, R.id.apply_time_tv, "field 'applyTimeTv'", TextView.class);
    target.criIdTv = Utils.findRequiredViewAsType(source, R.id.cri_id_tv, "field 'criIdTv'", TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
    target.familyNameTv = Utils.findRequiredViewAsType(source, R.id.family_name_tv, "field 'familyNameTv'", TextView.class);
    target.overTimeTv = Utils.findRequiredViewAsType(source, R.id.over_time_tv, "field 'overTimeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.receive_btn, "field 'receiveBtn' and method 'onClick'");
    target.receiveBtn = Utils.castView(view, R.id.receive_btn, "field 'receiveBtn'", TextView.class);
    receiveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleContent = Utils.findRequiredViewAsType(source, R.id.title_content, "field 'titleContent'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", ConstraintLayout.class);
    target.remindTv = Utils.findRequiredViewAsType(source, R.id.remind_tv, "field 'remindTv'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.meeting_btn, "field 'meetingBtn' and method 'onClick'");
    target.meetingBtn = Utils.castView(view, R.id.meeting_btn, "field 'meetingBtn'", TextView.class);
    meetingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Allowed only once: a second call throws IllegalStateException. It clears target first, then
   * nulls every bound field and removes the four click listeners so the views stop referring to
   * the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    CriVideoRoomActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.criNameTv = null;
    target.applyTimeTv = null;
    target.criIdTv = null;
    target.startTimeTv = null;
    target.familyNameTv = null;
    target.overTimeTv = null;
    target.receiveBtn = null;
    target.titleContent = null;
    target.contentLayout = null;
    target.remindTv = null;
    target.progressContainer = null;
    target.meetingBtn = null;

    backView.setOnClickListener(null);
    backView = null;
    refreshBtnView.setOnClickListener(null);
    refreshBtnView = null;
    receiveBtnView.setOnClickListener(null);
    receiveBtnView = null;
    meetingBtnView.setOnClickListener(null);
    meetingBtnView = null;
  }
}
