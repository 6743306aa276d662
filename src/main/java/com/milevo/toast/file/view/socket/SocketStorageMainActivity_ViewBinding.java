/*
 * Binds the activity's bottom indicator by id after the base class binding has run, and fails if
 * that required view is missing from the layout. unbind clears the field before the base cleanup.
 */
package com.milevo.toast.file.view.socket;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;
import com.milevo.toast.file.view.navigation.updownload.BottomUpDownloadIndicator;

public class SocketStorageMainActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private SocketStorageMainActivity activity;

  @UiThread
  public SocketStorageMainActivity_ViewBinding(SocketStorageMainActivity activity,
      View source) {
    super(activity, source);
    this.activity = activity;

    activity.bottomIndicator = Utils.findRequiredViewAsType(source, R.id.bottom_indicator, "field 'bottomIndicator'", BottomUpDownloadIndicator.class);
  }

  @Override
  public void unbind() {
    SocketStorageMainActivity activity = this.activity;
    // A second unbind throws, because the activity reference was already set to null by the first
    // call.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.bottomIndicator = null;

    super.unbind();
  }
}
