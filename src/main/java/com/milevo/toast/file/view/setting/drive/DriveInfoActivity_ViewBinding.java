/*
 * Looks up the activity's list and switch in the inflated view and assigns them to its fields,
 * then clears them again on unbind. unbind works once: it clears the target reference first, so a
 * second call throws.
 */
package com.milevo.toast.file.view.setting.drive;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class DriveInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
  private DriveInfoActivity target;

  @UiThread
  public DriveInfoActivity_ViewBinding(DriveInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mDuplicateFileSwitch = Utils.findRequiredViewAsType(source, R.id.setting_item_duplicate_file_switch, "field 'mDuplicateFileSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    DriveInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mDuplicateFileSwitch = null;

    super.unbind();
  }
}
