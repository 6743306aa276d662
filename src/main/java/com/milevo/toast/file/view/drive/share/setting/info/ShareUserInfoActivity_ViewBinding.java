/*
 * Connects the four ButterKnife-annotated view fields of ShareUserInfoActivity to views inside the
 * given source view, and later releases them. The constructor first lets the base binding handle
 * inherited fields, then looks up each id. unbind nulls the same fields before delegating to the
 * base.
 */
package com.milevo.toast.file.view.drive.share.setting.info;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class ShareUserInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private ShareUserInfoActivity target;

  @UiThread
  public ShareUserInfoActivity_ViewBinding(ShareUserInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when a view is missing or has the wrong type, and the quoted
    // field name goes into that error message.
    target.myIdTextView = Utils.findRequiredViewAsType(source, R.id.text_user_id, "field 'myIdTextView'", TextView.class);
    target.myAuthorityImageView = Utils.findRequiredViewAsType(source, R.id.img_authority, "field 'myAuthorityImageView'", ImageView.class);
    target.userShareCountTextView = Utils.findRequiredViewAsType(source, R.id.text_user_share_count, "field 'userShareCountTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShareUserInfoActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myIdTextView = null;
    target.myAuthorityImageView = null;
    target.userShareCountTextView = null;
    target.recyclerView = null;

    super.unbind();
  }
}
