/*
 * Binds the activity's floatingButtonLayout field: the constructor looks up
 * floating_action_button_layout in the source view through findRequiredViewAsType, which fails
 * when the view is missing or of another type. unbind clears the field and then the base class
 * bindings.
 */
package com.milevo.toast.file.view.local.compress;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;
import com.milevo.toast.file.view.navigation.FloatingButtonLayout;

public class LocalArchiveEntryListActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private LocalArchiveEntryListActivity activity;

  @UiThread
  public LocalArchiveEntryListActivity_ViewBinding(LocalArchiveEntryListActivity activity,
      View source) {
    super(activity, source);
    this.activity = activity;

    activity.floatingButtonLayout = Utils.findRequiredViewAsType(source, R.id.floating_action_button_layout, "field 'floatingButtonLayout'", FloatingButtonLayout.class);
  }

  @Override
  public void unbind() {
    LocalArchiveEntryListActivity activity = this.activity;
    // The activity reference is nulled on the first unbind, so a second call throws here.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.activity = null;

    activity.floatingButtonLayout = null;

    super.unbind();
  }
}
