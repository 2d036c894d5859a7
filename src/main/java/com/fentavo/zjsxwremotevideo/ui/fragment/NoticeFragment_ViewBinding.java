/*
 * Assigns NoticeFragment's thirteen bound fields from the inflated layout and clears them again in
 * unbind(). No click handlers are attached here; the fragment sets the tile listeners itself in
 * initData.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;
import com.ruffian.library.widget.RRelativeLayout;
import com.youth.banner.Banner;

public class NoticeFragment_ViewBinding implements Unbinder {
  private NoticeFragment target;

  @UiThread
  public NoticeFragment_ViewBinding(NoticeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted string names the field in that error.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.ivRk = Utils.findRequiredViewAsType(source, R.id.iv_rk, "field 'ivRk'", ImageView.class);
    target.ivSphj = Utils.findRequiredViewAsType(source, R.id.iv_sphj, "field 'ivSphj'", ImageView.class);
    target.rrSp = Utils.findRequiredViewAsType(source, R.id.rr_sp, "field 'rrSp'", RRelativeLayout.class);
    target.ivYycx = Utils.findRequiredViewAsType(source, R.id.iv_yycx, "field 'ivYycx'", ImageView.class);
    target.rrYy = Utils.findRequiredViewAsType(source, R.id.rr_yy, "field 'rrYy'", RRelativeLayout.class);
    target.ivZyry = Utils.findRequiredViewAsType(source, R.id.iv_zyry, "field 'ivZyry'", ImageView.class);
    target.rrZyry = Utils.findRequiredViewAsType(source, R.id.rr_zyry, "field 'rrZyry'", RRelativeLayout.class);
    target.ivZxyy = Utils.findRequiredViewAsType(source, R.id.iv_zxyy, "field 'ivZxyy'", ImageView.class);
    target.rrZxyy = Utils.findRequiredViewAsType(source, R.id.rr_zxyy, "field 'rrZxyy'", RRelativeLayout.class);
    target.ivXxxg = Utils.findRequiredViewAsType(source, R.id.iv_xxxg, "field 'ivXxxg'", ImageView.class);
    target.rrXxxg = Utils.findRequiredViewAsType(source, R.id.rr_xxxg, "field 'rrXxxg'", RRelativeLayout.class);
    target.rlAll = Utils.findRequiredViewAsType(source, R.id.rl_all, "field 'rlAll'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeFragment target = this.target;
    // The target reference doubles as the bound flag, so a second unbind() fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling banner is what lets onSuccessBannerList detect a destroyed view.
    target.banner = null;
    target.ivRk = null;
    target.ivSphj = null;
    target.rrSp = null;
    target.ivYycx = null;
    target.rrYy = null;
    target.ivZyry = null;
    target.rrZyry = null;
    target.ivZxyy = null;
    target.rrZxyy = null;
    target.ivXxxg = null;
    target.rrXxxg = null;
    target.rlAll = null;
  }
}
