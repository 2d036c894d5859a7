/*
 * Binds the login screen: each view is found by id under a root view and assigned to a field of
 * the activity, and eight of them get listeners that forward clicks to the activity's single
 * onViewClicked. Because the lookups are required, a missing view or a view of the wrong type
 * fails at bind time rather than on first use. The clicked views are also held in this object's
 * own fields, separate from the activity's, so unbind can clear the activity's references first
 * and still detach each listener afterward. Bind once after the content view is set, and unbind
 * once.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which uses this as its guard against a second release.
   */
  private LoginActivity target;

  /**
   * Each of these View fields mirrors one clickable view and exists only for listener removal in
   * unbind. It must be assigned wherever its listener is set, or unbind would dereference null.
   */
  private View registerTvView;

  private View findTvView;

  private View tvLoginView;

  private View tvFastLoginView;

  private View switchTvView;

  private View validateNumBtnView;

  private View sureBtnView;

  private View tvOlView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType both looks up and casts the view. Its description text appears in the
    // exception if the id is absent or the view is not an EditText.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // The view is looked up once and cast separately, so the same instance goes to the activity
    // field, the kept reference and the listener.
    View view = Utils.findRequiredView(source, R.id.register_tv, "field 'registerTv' and method 'onViewClicked'");
    target.registerTv = Utils.castView(view, R.id.register_tv, "field 'registerTv'", TextView.class);
    registerTvView = view;
    // All eight listeners forward to onViewClicked with the tapped view, so the activity must
    // branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.find_tv, "field 'findTv' and method 'onViewClicked'");
    target.findTv = Utils.castView(view, R.id.find_tv, "field 'findTv'", TextView.class);
    findTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'onViewClicked'");
    target.tvLogin = Utils.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views with no click handler are bound by one typed lookup and need no kept reference.
    target.HeadImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'HeadImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_fast_login, "field 'tvFastLogin' and method 'onViewClicked'");
    target.tvFastLogin = Utils.castView(view, R.id.tv_fast_login, "field 'tvFastLogin'", TextView.class);
    tvFastLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.switch_tv, "field 'switchTv' and method 'onViewClicked'");
    target.switchTv = Utils.castView(view, R.id.switch_tv, "field 'switchTv'", TextView.class);
    switchTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", LinearLayout.class);
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.validateNum_btn, "field 'validateNumBtn' and method 'onViewClicked'");
    target.validateNumBtn = Utils.castView(view, R.id.validateNum_btn, "field 'validateNumBtn'", TextView.class);
    validateNumBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.testIp = Utils.findRequiredViewAsType(source, R.id.test_ip, "field 'testIp'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sure_btn, "field 'sureBtn' and method 'onViewClicked'");
    target.sureBtn = Utils.castView(view, R.id.sure_btn, "field 'sureBtn'", TextView.class);
    sureBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ol, "field 'tv_ol' and method 'onViewClicked'");
    target.tv_ol = Utils.castView(view, R.id.tv_ol, "field 'tv_ol'", TextView.class);
    tvOlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // This lookup comes last, so a missing web_view id throws after the listeners above have
    // already been attached.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Throws on a second call, since target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all seventeen activity fields so the activity stops referencing the views after this
    // point.
    target.etPhone = null;
    target.etPassword = null;
    target.registerTv = null;
    target.findTv = null;
    target.tvLogin = null;
    target.HeadImg = null;
    target.tvFastLogin = null;
    target.first = null;
    target.switchTv = null;
    target.second = null;
    target.progressContainer = null;
    target.codeEt = null;
    target.validateNumBtn = null;
    target.testIp = null;
    target.sureBtn = null;
    target.tv_ol = null;
    target.mWebView = null;

    // Detaching the listeners also releases the anonymous listener objects, each of which captures
    // the activity.
    registerTvView.setOnClickListener(null);
    registerTvView = null;
    findTvView.setOnClickListener(null);
    findTvView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;
    tvFastLoginView.setOnClickListener(null);
    tvFastLoginView = null;
    switchTvView.setOnClickListener(null);
    switchTvView = null;
    validateNumBtnView.setOnClickListener(null);
    validateNumBtnView = null;
    sureBtnView.setOnClickListener(null);
    sureBtnView = null;
    tvOlView.setOnClickListener(null);
    tvOlView = null;
  }
}
