/*
 * Connects the main screen's views to the activity: ten views are found by id and stored in its
 * fields, and three of them (back, newBtn and refreshBtn) forward debounced clicks to the
 * activity's onClick. The view pager, the bottom bar and the title container are bound as plain
 * references with no listeners. The clickable views are also kept in this object so that unbind
 * can detach them after clearing the activity's fields. unbind may be called once, and a second
 * call throws.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;
import com.chaychan.library.BottomBarLayout;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses null here to detect a repeated release.
   */
  private MainActivity target;

  private View backView;

  private View newBtnView;

  private View refreshBtnView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the search root, so the activity's layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // A required lookup: a missing back id throws here, naming both the field and the onClick
    // method.
    View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // onClick receives the tapped view, so the activity has to switch on its id to distinguish
        // back, newBtn and refreshBtn.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.new_btn, "field 'newBtn' and method 'onClick'");
    target.newBtn = Utils.castView(view, R.id.new_btn, "field 'newBtn'", TextView.class);
    newBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    // The typed lookup checks that the view with id bbl really is a BottomBarLayout, and throws
    // naming field 'bbl' if the layout declares another type.
    target.bbl = Utils.findRequiredViewAsType(source, R.id.bbl, "field 'bbl'", BottomBarLayout.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'onClick'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    refreshBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.commonTitle = Utils.findRequiredViewAsType(source, R.id.common_title, "field 'commonTitle'", ConstraintLayout.class);
    // meetingBtn gets no click listener here, so any handling for it must be set up by the
    // activity itself.
    target.meetingBtn = Utils.findRequiredViewAsType(source, R.id.meeting_btn, "field 'meetingBtn'", TextView.class);
    target.tvCont = Utils.findRequiredViewAsType(source, R.id.tv_cont, "field 'tvCont'", TextView.class);
    target.ivSrc = Utils.findRequiredViewAsType(source, R.id.iv_src, "field 'ivSrc'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.newBtn = null;
    target.titleTv = null;
    target.vpContent = null;
    target.bbl = null;
    target.refreshBtn = null;
    target.commonTitle = null;
    target.meetingBtn = null;
    target.tvCont = null;
    target.ivSrc = null;

    // The listeners are removed through the kept references, because the activity's own fields
    // were nulled just above.
    backView.setOnClickListener(null);
    backView = null;
    newBtnView.setOnClickListener(null);
    newBtnView = null;
    refreshBtnView.setOnClickListener(null);
    refreshBtnView = null;
  }
}
