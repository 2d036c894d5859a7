/*
 * Looks up the login screen's views by resource id inside a root view, stores them in the
 * activity's fields, and sends clicks on three of them to the activity's onViewClicked. The
 * constructor must run after the activity's layout is in place, because every lookup is required
 * and throws if its id is missing. The three clickable views are also kept here so that unbind can
 * detach their listeners. unbind clears every field the constructor set and may run only once.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class CriminalLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so null here means the binding has already been released.
   */
  private CriminalLoginActivity target;

  /**
   * Kept only so unbind can remove this view's click listener after the activity's own field has
   * been cleared.
   */
  private View tvLoginView;

  private View sureBtnView;

  private View tvLoginManfaceView;

  @UiThread
  public CriminalLoginActivity_ViewBinding(CriminalLoginActivity target) {
    // Searches from the window's decor view, so the activity's content must already be inflated
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CriminalLoginActivity_ViewBinding(final CriminalLoginActivity target, View source) {
    this.target = target;

    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // A single lookup serves both the field and the listener, and the description names both so a
    // missing id reports which binding failed.
    View view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All three listeners call the same method with the tapped view, so the activity tells the
        // buttons apart by view id.
        target.onViewClicked(clicked);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.etIp = Utils.findRequiredViewAsType(source, R.id.et_ip, "field 'etIp'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'onViewClicked'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", TextView.class);
    sureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_manface, "field 'tv_login_manface' and method 'onViewClicked'");
    target.tv_login_manface = Utils.castView(view, R.id.tv_login_manface, "field 'tv_login_manface'", TextView.class);
    tvLoginManfaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CriminalLoginActivity target = this.target;
    // A second call throws instead of doing nothing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etPassword = null;
    target.tvLogin = null;
    target.first = null;
    target.progressContainer = null;
    target.etIp = null;
    target.sureBtn = null;
    target.tv_login_manface = null;

    // Listeners are removed through the references kept here, because the activity's fields are
    // already null at this point.
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    sureBtnView.setOnClickListener(null);
    sureBtnView = null;
    tvLoginManfaceView.setOnClickListener(null);
    tvLoginManfaceView = null;
  }
}
