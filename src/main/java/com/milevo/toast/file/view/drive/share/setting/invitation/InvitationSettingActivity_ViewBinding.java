/*
 * Binds the invitation settings screen's views to fields of InvitationSettingActivity, and routes
 * clicks on the share, clear and change-all views to inviteUser, clearId and showChangeAllPopup.
 * The constructor runs after the base binding has been set up. unbind undoes the work in order: it
 * nulls the fields, detaches the listeners, and then releases the base binding.
 */
package com.milevo.toast.file.view.drive.share.setting.invitation;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class InvitationSettingActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  /**
   * Holds the activity until unbind runs; a null value means the binding has already been
   * released.
   */
  private InvitationSettingActivity target;

  /**
   * The three click targets are kept here as well, so unbind can still detach their listeners
   * after the activity's fields have been nulled.
   */
  private View viewInvitationShare;
  private View viewClear;
  private View viewChangeAll;

  @UiThread
  public InvitationSettingActivity_ViewBinding(final InvitationSettingActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws an exception naming the quoted field or method when the layout
    // lacks the id, so a missing view fails here instead of surfacing later as a null field.
    target.inviteeIdInputEditText = Utils.findRequiredViewAsType(source, R.id.edittext_invitee_id, "field 'inviteeIdInputEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_invitation_share, "field 'invitationShareBtn' and method 'inviteUser'");
    target.invitationShareBtn = view;
    viewInvitationShare = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a double tap runs
    // inviteUser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.inviteUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'clearBtn' and method 'clearId'");
    target.clearBtn = view;
    viewClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearId();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.text_change_all, "field 'changeAllView' and method 'showChangeAllPopup'");
    target.changeAllView = view;
    viewChangeAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showChangeAllPopup();
      }
    });
    target.userShareCountTextView = Utils.findRequiredViewAsType(source, R.id.text_user_share_count, "field 'userShareCountTextView'", TextView.class);
    target.userListLayout = Utils.findRequiredView(source, R.id.layout_user_list, "field 'userListLayout'");
    target.emptyLayoutView = Utils.findRequiredView(source, R.id.layout_empty, "field 'emptyLayoutView'");
  }

  @Override
  public void unbind() {
    InvitationSettingActivity target = this.target;
    // A second unbind throws instead of clearing again, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inviteeIdInputEditText = null;
    target.invitationShareBtn = null;
    target.clearBtn = null;
    target.recyclerView = null;
    target.changeAllView = null;
    target.userShareCountTextView = null;
    target.userListLayout = null;
    target.emptyLayoutView = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so these views
    // no longer reach it.
    viewInvitationShare.setOnClickListener(null);
    viewInvitationShare = null;
    viewClear.setOnClickListener(null);
    viewClear = null;
    viewChangeAll.setOnClickListener(null);
    viewChangeAll = null;

    // The base binding is released last, after this class's own fields and listeners.
    super.unbind();
  }
}
