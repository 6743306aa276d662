/*
 * Connects ShareLinkLauncherActivity's annotated view fields to the views found under the given
 * root and routes confirm button clicks to clickConfirmBtn. The constructor fills each field
 * through the required-view lookups, which throw if a view is missing or has the wrong type.
 * unbind reverses this, and because target is cleared on the first call, a second call throws.
 */
package com.milevo.toast.file.view.drive.share.external;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class ShareLinkLauncherActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private ShareLinkLauncherActivity target;

  /**
   * A separate reference is kept so unbind can detach the click listener after the activity's
   * confirmBtn field has been nulled.
   */
  private View confirmBtnView;

  @UiThread
  public ShareLinkLauncherActivity_ViewBinding(ShareLinkLauncherActivity target, View source) {
    super(target, source);
    this.target = target;

    target.passwordContentLayout = Utils.findRequiredView(source, R.id.password_content_layout, "field 'passwordContentLayout'");
    target.passwordDescriptionLayout = Utils.findRequiredView(source, R.id.password_description_layout, "field 'passwordDescriptionLayout'");
    target.passwordScrollView = Utils.findRequiredViewAsType(source, R.id.password_scrollview, "field 'passwordScrollView'", ScrollView.class);
    target.invalidPasswordView = Utils.findRequiredView(source, R.id.invalid_password, "field 'invalidPasswordView'");
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'passwordEditText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.confirm_password_btn, "field 'confirmBtn' and method 'clickConfirmBtn'");
    target.confirmBtn = Utils.castView(view, R.id.confirm_password_btn, "field 'confirmBtn'", Button.class);
    confirmBtnView = view;
    // The debouncing listener filters rapid repeated taps, so a quick double tap does not send two
    // password requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickConfirmBtn();
      }
    });
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon_imageview, "field 'iconImageView'", ImageView.class);
    target.fileNameTextView = Utils.findRequiredViewAsType(source, R.id.file_name_textview, "field 'fileNameTextView'", TextView.class);
    target.ownerTextView = Utils.findRequiredViewAsType(source, R.id.owner_textview, "field 'ownerTextView'", TextView.class);
    target.shareWarningTextview = Utils.findRequiredViewAsType(source, R.id.share_warning_textview, "field 'shareWarningTextview'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareLinkLauncherActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields are nulled, so any later unbind hits the exception above.
    this.target = null;

    target.passwordContentLayout = null;
    target.passwordDescriptionLayout = null;
    target.passwordScrollView = null;
    target.invalidPasswordView = null;
    target.passwordEditText = null;
    target.confirmBtn = null;
    target.iconImageView = null;
    target.fileNameTextView = null;
    target.ownerTextView = null;
    target.shareWarningTextview = null;

    // Removing the listener stops the button from holding the activity through the anonymous
    // listener's captured target.
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;

    // The base class releases its own bindings last.
    super.unbind();
  }
}
