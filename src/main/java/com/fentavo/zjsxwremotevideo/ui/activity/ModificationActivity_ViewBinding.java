/*
 * Wires the modification screen to its activity: sixteen views are found by id and stored in the
 * activity's fields. Three of them, back, registerBtn and validateNumBtn, forward debounced clicks
 * to the activity's onClick. Every lookup is required, so the layout must contain every id,
 * including both the first and second containers and all of their text fields. The clickable views
 * are kept in this object so that unbind, which may run only once, can detach their listeners
 * after clearing the activity's fields.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class ModificationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and checked there to reject a second release.
   */
  private ModificationActivity target;

  /**
   * Kept only so unbind can remove this view's listener once the activity's field is cleared.
   */
  private View backView;

  private View registerBtnView;

  private View validateNumBtnView;

  @UiThread
  public ModificationActivity_ViewBinding(ModificationActivity target) {
    // Uses the decor view as the root, so the activity's content must be inflated before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModificationActivity_ViewBinding(final ModificationActivity target, View source) {
    this.target = target;

    // One lookup supplies the field, the kept reference and the listener, so all three refer to
    // the same view.
    View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The same onClick handles all three clickable views, so the activity distinguishes them
        // by the view's id.
        target.onClick(clicked);
      }
    });
    // newBtn is bound without a listener, so taps on it reach nothing through this binding.
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.second = Utils.findRequiredViewAsType(source, R.id.second, "field 'second'", LinearLayout.class);
    target.oldPassword = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
    target.newRepassword = Utils.findRequiredViewAsType(source, R.id.new_repassword, "field 'newRepassword'", EditText.class);
    // Wired like back; registerBtn's taps also go to onClick.
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerBtn' and method 'onClick'");
    target.registerBtn = Utils.castView(view, R.id.register_btn, "field 'registerBtn'", TextView.class);
    registerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.first = Utils.findRequiredViewAsType(source, R.id.first, "field 'first'", LinearLayout.class);
    target.telEdt = Utils.findRequiredViewAsType(source, R.id.tel_edt, "field 'telEdt'", EditText.class);
    target.idEdt = Utils.findRequiredViewAsType(source, R.id.id_edt, "field 'idEdt'", EditText.class);
    target.psdEdt = Utils.findRequiredViewAsType(source, R.id.psd_edt, "field 'psdEdt'", EditText.class);
    target.newPdEdt = Utils.findRequiredViewAsType(source, R.id.new_psd_edt, "field 'newPdEdt'", EditText.class);
    target.familyNameEdt = Utils.findRequiredViewAsType(source, R.id.family_name_edt, "field 'familyNameEdt'", EditText.class);
    target.codeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'codeEt'", EditText.class);
    // validateNumBtn is looked up last. If its id is missing, the exception comes after every
    // earlier field and both earlier listeners are already set.
    view = Utils.findRequiredView(source, R.id.validateNum_btn, "field 'validateNumBtn' and method 'onClick'");
    target.validateNumBtn = Utils.castView(view, R.id.validateNum_btn, "field 'validateNumBtn'", TextView.class);
    validateNumBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModificationActivity target = this.target;
    // Throws on repeated unbind, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears all sixteen activity fields assigned in the constructor.
    target.back = null;
    target.newBtn = null;
    target.titleTv = null;
    target.second = null;
    target.oldPassword = null;
    target.newPassword = null;
    target.newRepassword = null;
    target.registerBtn = null;
    target.first = null;
    target.telEdt = null;
    target.idEdt = null;
    target.psdEdt = null;
    target.newPdEdt = null;
    target.familyNameEdt = null;
    target.codeEt = null;
    target.validateNumBtn = null;

    // Removal goes through the kept references, since the activity's fields are already null.
    // Dropping the listeners also releases the anonymous objects that capture the activity.
    backView.setOnClickListener(null);
    backView = null;
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    validateNumBtnView.setOnClickListener(null);
    validateNumBtnView = null;
  }
}
