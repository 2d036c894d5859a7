/*
 * Binds nine views of the message screen (a RecyclerView, an input field, a send button and the
 * title-bar views) into the activity's fields. It attaches no click handling, so any listeners
 * must be added by the activity itself. unbind only nulls those fields, and a second call throws.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class MessageActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, marking the binding as released.
   */
  private MessageActivity target;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // Searches under the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    // Each lookup throws at once, with the quoted field name, if the id is absent or the view has
    // a different type.
    target.rvMessage = Utils.findRequiredViewAsType(source, R.id.rv_message, "field 'rvMessage'", RecyclerView.class);
    target.etSendMessage = Utils.findRequiredViewAsType(source, R.id.et_send_message, "field 'etSendMessage'", EditText.class);
    target.btSend = Utils.findRequiredViewAsType(source, R.id.bt_send, "field 'btSend'", Button.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.newBtn = Utils.findRequiredViewAsType(source, R.id.new_btn, "field 'newBtn'", TextView.class);
    target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.refresh_btn, "field 'refreshBtn'", TextView.class);
    target.meetingBtn = Utils.findRequiredViewAsType(source, R.id.meeting_btn, "field 'meetingBtn'", TextView.class);
    target.commonTitle = Utils.findRequiredViewAsType(source, R.id.common_title, "field 'commonTitle'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageActivity target = this.target;
    // With no listeners to remove, this guard and the field clearing are all that unbind does.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMessage = null;
    target.etSendMessage = null;
    target.btSend = null;
    target.back = null;
    target.titleTv = null;
    target.newBtn = null;
    target.refreshBtn = null;
    target.meetingBtn = null;
    target.commonTitle = null;
  }
}
